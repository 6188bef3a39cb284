/*
 * Builds analytics events from shared JSON templates and hands them to the message queue. The
 * constructor fills three templates: base fields, a lib block and common properties. It draws on
 * device data, the configuration and the consent flag stored in shared preferences. Each public
 * track call only queues a task. When the task runs, it copies the templates, adds per-event
 * fields and caller parameters, and posts the result. Before consent, the local UUID serves as
 * device id and events are queued at once. After consent, an event with no real device id yet is
 * parked on an ID observer until the device id callback fires.
 */
package com.calrivik.log;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GAJsonFromatManager;
import com.calrivik.log.manager.TrackTaskManager;
import com.calrivik.log.message.AnalyticsMessages;
import com.calrivik.log.observer.IDObservable;
import com.calrivik.log.thread.TrackTaskManagerThread;
import com.calrivik.log.utils.GASDKLog;
import com.calrivik.log.utils.NetworkUtil;
import com.calrivik.log.utils.SPUtils;
import com.calrivik.log.utils.Utils;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GASDKAPI implements IGASDK {
    private static final String SDK_VERSION = "2.4.22_0115-RELEASE";
    private final Context mContext;
    private final AnalyticsMessages mMessages;
    private TrackTaskManager mTrackTaskManager;
    private TrackTaskManagerThread mTrackTaskManagerThread;
    private GAConfiguration gasdkConfig;
    /**
     * Common properties for every non-profile event; per-event code works on copies from
     * getProperties, so per-event additions never reach this template.
     */
    private JSONObject properties;
    /**
     * Nothing in this class writes to this template; generateLibJson adds the lib type and version
     * to a fresh copy for each event.
     */
    private JSONObject lib;
    /**
     * Holds device_id, project_id and client_id; generateBaseJson copies it and adds event_time,
     * type, user_id and event to the copy.
     */
    private JSONObject base;
    private SPUtils<String> sPUtils;
    /**
     * postEvent reads this to decide whether an event must wait for a real device id.
     */
    private boolean acceptPrivacy;
    /**
     * Selects, through notifyParamsChange, whether base carries the configured project and client
     * ids or empty strings.
     */
    private boolean isSdk = false;
    /**
     * 32 * 1024 * 1024 = 33,554,432; setMaxCacheLogItems can only raise it.
     */
    private long mMaxCacheSize = 32 * 1024 * 1024;
    /**
     * Stamped as user_id into every event's base fields until setUserId replaces it.
     */
    private String mUserId = "0";

    /**
     * Leaves mContext and mMessages null; deleteAll and IDObserver check mMessages for null before
     * using it.
     */
    GASDKAPI() {
        mContext = null;
        mMessages = null;
    }

    /**
     * The order matters: DeviceInfo is initialised first because the privacy and property steps
     * read device data from it. The stored consent is applied before any event can be queued.
     */
    GASDKAPI(Context context, GAConfiguration config) {
        this.gasdkConfig = config;
        this.mContext = context;
        acceptPrivacy = false;

        properties = new JSONObject();
        lib = new JSONObject();
        base = new JSONObject();
        DeviceInfo.getInstance().init(context);
        DbAdapter.getInstance(mContext,
                                        mContext.getApplicationContext().getPackageName());
        initPrivacyStatus(context);
        initGAJson();
        mMessages = AnalyticsMessages.getInstance(mContext);
        mMessages.init(gasdkConfig.getBaseUrl().getBaseUrl());
        mTrackTaskManager = TrackTaskManager.getInstance();
        mTrackTaskManagerThread = new TrackTaskManagerThread();
        // Each instance starts its own worker thread; stopTrackTaskThread flags it to stop and
        // resumeTrackTaskThread starts a replacement.
        new Thread(mTrackTaskManagerThread).start();
    }

    public void isSDK(boolean isSdk) {
        this.isSdk = isSdk;
        // Rewrites project_id and client_id in base right away, so only events built after this
        // call see the change.
        notifyParamsChange();
    }

    private void initPrivacyStatus(Context context) {
        sPUtils = new SPUtils<String>(context);
        // The flag is stored as the string "true" or "false"; a missing key reads as "false", so a
        // first run counts as no consent.
        if (Boolean.parseBoolean(sPUtils.get("acceptPrivacy", "false"))) {
            userAgreePrivacy();
        } else {
            // Without consent, the device id is the local UUID and oaid/google_id hold placeholder
            // values; events are sent at once with them.
            addPropertiesJsonNoPrivacy();
        }
    }

    private void notifyParamsChange() {
        if (isSdk) {
            addBaseJson("project_id", gasdkConfig.getProjectId());
            addBaseJson("client_id", gasdkConfig.getClientId());
        } else {
            // Empty strings make the isEmpty checks in generateBaseJson fill these ids from
            // GASDKFactory.config when each event is built.
            addBaseJson("project_id", "");
            addBaseJson("client_id", "");
        }
    }

    private void initGAJson() {
        GASDKLog.d("initGAJson start " + gasdkConfig.toString());
        addPropertiesJson("sdk_local_uuid", DeviceInfo.getInstance().getLocalUUID());
        addPropertiesJson("game_id", gasdkConfig.getGameId());
        addPropertiesJson("phone_model", DeviceInfo.getInstance().getPhoneModel());
        addPropertiesJson("phone_maker", DeviceInfo.getInstance().getPhoneMaker());
        addPropertiesJson("os_name", "Android");
        addPropertiesJson("os_version", DeviceInfo.getInstance().getOsVersion());

        // A fresh random int for each instance; it can be negative.
        addPropertiesJson("sdk_track_id", new SecureRandom().nextInt());
        addPropertiesJson("api_version", DeviceInfo.getInstance().getApiLevel());
        addPropertiesJson("sdk_manifest_version_code", DeviceInfo.getInstance().getVersionCode());
        addPropertiesJson("sdk_manifest_version_name", DeviceInfo.getInstance().getVersionName());
        GASDKLog.d("initGAJson success " + gasdkConfig.toString());
    }

    private void addPropertiesJson(String name, Object value) {
        try {
            properties.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addPropertiesJsonNoPrivacy() {
        // The local UUID goes into base as device_id, so checkParams would pass it; events are not
        // parked anyway, since acceptPrivacy is false.
        addBaseJson("device_id", getPreDeviceId());
        addPropertiesJson("oaid", "default_oaid");
        addPropertiesJson("google_id", "default_gaid");
        addPropertiesJson("sdk_accept_privacy", "false");
    }

    private void addPropertiesJsonForPrivacy() {
        addDeviceIdAndOAIDAndGAID();
        addPropertiesJson("sdk_google_play_service",
                DeviceInfo.getInstance().getGooglePlayServiceVersion());
        addPropertiesJson("sdk_accept_privacy", "true");
    }

    @Override
    public void userAgreePrivacy() {
        // The flag is set and the pre-consent device id dropped before the ids are requested, so
        // events posted from now on wait for a real device id.
        acceptPrivacy = true;
        base.remove("device_id");
        // Persisted so the next constructor goes straight to userAgreePrivacy through
        // initPrivacyStatus.
        sPUtils.put("acceptPrivacy", "true");
        addPropertiesJsonForPrivacy();
    }


    @Override
    public void addCommonParameter(String name, String value) {
        addPropertiesJson(name, value);
    }

    /**
     * 获取OAID、GAID、DeviceID信息
     */
    private void addDeviceIdAndOAIDAndGAID() {
        // The callbacks write into the shared templates, so events built later pick the ids up.
        // Only the device id callback notifies IDObservable, so parked events wait on the device
        // id alone.
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
                GASDKLog.d("addDeviceId success deviceId " + deviceId);
                addBaseJson("device_id", deviceId);
                addPropertiesJson("sdk_device_meta",
                        DeviceInfo.getInstance().getDeviceMetaValue());
                // The id is stored before postMessage, because IDObserver.update reads getGA_DVID
                // when it is notified.
                IDObservable.getInstance().setGA_DVID(deviceId);
                IDObservable.getInstance().postMessage(deviceId);
            }

            @Override
            public void onGAID(boolean success, String gaid) {
                GASDKLog.d("addDeviceId success gaid " + gaid);
                IDObservable.getInstance().setGA_GAID(gaid);
                addPropertiesJson("google_id", gaid);
            }

            @Override
            public void onOAIDAvalid(boolean success, String oaid, String gaid,
                    String serverDeviceInfo) {
                GASDKLog.d("addDeviceId success oaid " + oaid);
                IDObservable.getInstance().setGA_OAID(oaid);
                addPropertiesJson("oaid", oaid);
            }
        });
    }

    private void addBaseJson(String key, Object value) {
        try {
            base.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMainProcess() {
        String mainProcessName = NetworkUtil.getMainProcessName(mContext);
        return NetworkUtil.isMainProcess(mContext, mainProcessName);
    }

    @Override
    public void stopTrackTaskThread() {
        mTrackTaskManagerThread.setStop(true);
    }

    @Override
    public void resumeTrackTaskThread() {
        mTrackTaskManagerThread = new TrackTaskManagerThread();
        new Thread(mTrackTaskManagerThread).start();
    }

    @Override
    public long getMaxCacheSize() {
        return mMaxCacheSize;
    }

    @Override
    public void setMaxCacheLogItems(long toSize) {
        // Non-positive sizes are ignored and the limit never shrinks: with 32 MiB set, 16 MiB
        // leaves it at 32 MiB, while 64 MiB raises it to 64 MiB.
        if (toSize > 0) {
            mMaxCacheSize = Math.max(mMaxCacheSize, toSize);
        }
    }

    @Override
    public void deleteAll() {
        if (mMessages != null) {
            mMessages.deleteAll();
        }
    }


    @Override
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Holds one built event that waits for the device id. On notification it overwrites the id
     * fields with IDObservable's current values and queues the event.
     */
    private class IDObserver implements Observer {
        private final GAJsonFromatManager build;

        public IDObserver(GAJsonFromatManager build) {
            this.build = build;
        }

        @Override
        public void update(Observable o, Object arg) {
            try {
                if (o instanceof IDObservable) {
                    // Sent once: a later notification must not send this event again.
                    o.deleteObserver(this);
                    // Replaces the values copied when the event was built, which may still be the
                    // placeholder oaid and google_id.
                    build.getGaPropertiesModel().put("google_id",
                            IDObservable.getInstance().getGA_GAID());
                    build.getGaPropertiesModel().put("oaid",
                            IDObservable.getInstance().getGA_OAID());
                    build.getGaBaseFieldModle().put("device_id",
                            IDObservable.getInstance().getGA_DVID());
                    build.getGaPropertiesModel().put("sdk_device_meta",
                            DeviceInfo.getInstance().getDeviceMetaValue());
                    if (mMessages != null) {
                        mMessages.enqueueEventMessage(build.genarateSendJson());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assembles the three parts into one event. After consent, checkParams decides whether the
     * event is queued now or parked on IDObservable.
     */
    private void postEvent(JSONObject jsonBase,
            JSONObject jsonLib,
            JSONObject jsonProperties) {

        GAJsonFromatManager build = new GAJsonFromatManager.Builder()
                .withBaseFieldJson(jsonBase)
                .withLibJson(jsonLib)
                .withPropertiesJson(jsonProperties)
                .build();

        if (acceptPrivacy) {
            boolean notDefault = checkParams(build);
            if (notDefault) {
                mMessages.enqueueEventMessage(build.genarateSendJson());
            } else {
                IDObservable.getInstance().addObserver(new IDObserver(build));
            }
        } else {
            mMessages.enqueueEventMessage(build.genarateSendJson());
        }
    }

    private String getPreDeviceId() {
        return DeviceInfo.getInstance().getLocalUUID();
    }

    /**
     * A missing device_id reads as "default_device_id" and fails the check. A device id containing
     * "default" anywhere fails too. After userAgreePrivacy removes device_id, every event fails
     * until onDeviceId adds the real id.
     */
    private boolean checkParams(GAJsonFromatManager build) {
        JSONObject gaBaseFieldModle = build.getGaBaseFieldModle();
        String deviceId = gaBaseFieldModle.optString("device_id", "default_device_id");
        return !deviceId.contains("default");
    }

    /**
     * Works on a copy of base, so event-specific keys never build up in the template. On a
     * JSONException it returns an empty object, and the event is posted without base fields.
     */
    private JSONObject generateBaseJson(EventType type, String eventName) {
        try {
            JSONObject jsonObj = getBase();
            jsonObj.put("event_time", System.currentTimeMillis());
            jsonObj.put("type", type.getEventType());
            jsonObj.put("user_id", mUserId);
            jsonObj.put("event", eventName);
            final String client_id = jsonObj.optString("client_id");
            // If isSDK(false) left client_id as "", optString returns "" and the configured id is
            // used. A missing key also gives "".
            if (client_id.isEmpty()) {
                jsonObj.put("client_id", GASDKFactory.config.getClientId());
            }
            final String project_id = jsonObj.optString("project_id");
            if (project_id.isEmpty()) {
                jsonObj.put("project_id", GASDKFactory.config.getProjectId());
            }
            return jsonObj;
        } catch (JSONException e) {
            JSONObject jsonObj = new JSONObject();
            e.printStackTrace();
            return jsonObj;
        }
    }

    /**
     * Adds the lib type and SDK version to a fresh copy of the empty lib template.
     */
    private JSONObject generateLibJson() {
        try {
            JSONObject jsonObj = getLib();
            jsonObj.put("lib_type", "JAVA");
            jsonObj.put("lib_version", SDK_VERSION);
            return jsonObj;
        } catch (JSONException e) {
            JSONObject jsonObj = new JSONObject();
            e.printStackTrace();
            return jsonObj;
        }
    }

    /**
     * Non-profile events start from the common properties. They get the configuration properties
     * renamed by addPrefix, carrier, network, a fresh uuid and the project and client ids, and
     * caller keys are renamed too. Profile events start empty, get only ga_ppt_url and the
     * unrenamed configuration properties, and keep caller keys as given.
     */
    private JSONObject generatePropertiesJson(EventType type, JSONObject subProperties) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject gasdkJson = gasdkConfig.getPropertiesJson();
            if (!type.equals(EventType.PROFILE)) {
                jsonObj = getProperties();
                JSONObject parsedGASDKJson = addPrefix(gasdkJson);
                Utils.mergeJSONObject(parsedGASDKJson, jsonObj);
                jsonObj.put("phone_carrier", DeviceInfo.getInstance().getCarrier());
                jsonObj.put("network", DeviceInfo.getInstance().getNetworkType());
                // A random UUID has 36 characters; removing its four hyphens leaves 32 hex
                // characters.
                String String_uuid = UUID.randomUUID().toString().replace("-", "");
                jsonObj.put("uuid", String_uuid);
                if (GASDKFactory.config != null) {
                    final String project_id = GASDKFactory.config.getProjectId();
                    jsonObj.put("proj_project_id", project_id);
                    final String client_id = GASDKFactory.config.getClientId();
                    jsonObj.put("proj_client_id", client_id);
                }

                if (subProperties != null) {
                    subProperties = addPrefix(subProperties);
                }
            } else {
                jsonObj.put("ga_ppt_url", gasdkConfig.getBaseUrl().getBaseUrl());
                Utils.mergeJSONObject(gasdkJson, jsonObj);
            }

            // Caller parameters are merged last, after all SDK-filled fields.
            if (subProperties != null) { // 添加传入的动态参数
                Utils.mergeJSONObject(subProperties, jsonObj);
            }
            return jsonObj;
        } catch (JSONException e) {
            JSONObject jsonObj = new JSONObject();
            e.printStackTrace();
            return jsonObj;
        }
    }

    /**
     * 为传入参数增加前缀"proj_"（已带sdk_、bi_、proj_前缀的保持不变）
     */
    private JSONObject addPrefix(JSONObject subProperties) throws JSONException {
        // Builds a new object and leaves the input unchanged. getString turns each value into its
        // string form.
        JSONObject copy = new JSONObject();
        for (Iterator it = subProperties.keys(); it.hasNext(); ) {
            String value = (String) it.next();
            String value1 = subProperties.getString(value);
            // For example, "level" becomes "proj_level", while "sdk_x", "bi_x" and "proj_x" keep
            // their names.
            if (value.startsWith("sdk_") || value.startsWith("bi_") || value.startsWith("proj_")) {
                copy.put(value, value1);
            } else {
                copy.put("proj_" + value, value1);
            }
        }
        return copy;
    }

    private void trackEvent(EventType type, String eventName, ParamsBuilder subProperty) {
        final JSONObject subProperties = subProperty.toJSONObject();
        trackEvent(type, eventName, subProperties);
    }

    /**
     * Properties are built first, then base fields, then the lib block. Any exception is printed
     * and that event is dropped.
     */
    private void trackEvent(EventType type, String eventName, JSONObject subProperties) {
        try {
            JSONObject jsonProperties = generatePropertiesJson(type, subProperties);
            JSONObject jsonBaseFields = generateBaseJson(type, eventName);
            JSONObject jsonLib = generateLibJson();
            postEvent(jsonBaseFields, jsonLib, jsonProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getProperties() throws JSONException {
        // The toString round trip gives an independent copy, so puts on the result leave the
        // shared template untouched.
        return new JSONObject(properties.toString());
    }

    private JSONObject getBase() throws JSONException {
        return new JSONObject(base.toString());
    }

    private JSONObject getLib() throws JSONException {
        return new JSONObject(lib.toString());
    }

    /**
     * 上报用户自定义事件
     */
    @Override
    public void track(String eventName, ParamsBuilder subProperty) {
        // The lambda runs later on the task queue, so the templates and mUserId are read when the
        // task runs, not when track is called.
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(EventType.TRACK, eventName,
                subProperty));
    }

    /**
     * 上报系统指定类型事件
     *
     * @param eventType 指定事件类型
     */
    @Override
    public void track(EventType eventType, String eventName, ParamsBuilder subProperty) {
        mTrackTaskManager.addTrackEventTask(() -> trackEvent(eventType, eventName, subProperty));
    }

    @Override
    public void profileTrack(final ProfileType type, ParamsBuilder subProperty) {
        // The profile type's string is the event name; generatePropertiesJson treats PROFILE
        // events differently from all other types.
        mTrackTaskManager.addTrackEventTask(
                () -> trackEvent(EventType.PROFILE, type.getEventType(),
                        subProperty));
    }
}
