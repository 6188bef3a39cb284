/*
 * Gathers hardware, OS and install details on an I/O thread, stores them in a static SDK-side map
 * on the main thread, and reports them together with game-supplied values as an analytics event.
 * init fills sInfo and then waits for two SDKAPI callbacks, debouncing them so that one capture
 * report follows. Game values arrive through putDeviceInfoByGame, which reports immediately. Each
 * capture report may also send a one-time install event, guarded by a SharedPreferences flag that
 * lasts across launches.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.component.device.DeviceInfo;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.ReportUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class DeviceInfoUtil {
	/**
	 * 设备信息，SDK实现
	 */
	private static final Map<String, String>sInfo = new HashMap<>();
	/**
	 * 设备信息，游戏传递
	 */
	private static final Map<String, String>sInfoFromGame = new HashMap<>();

	public static void init(){
		// The single empty-string item only drives the chain: map runs once on an I/O thread,
		// where the file, shell and package reads happen, and the result is delivered on the main
		// thread.
		Observable.just("").subscribeOn(Schedulers.io())
				.map(new Func1<String, Map<String, String>>() {
					@Override
					public Map<String, String> call(String s) {
						Map<String, String> info = new HashMap<>();
						info.put("phone_maker",
								DeviceInfo.getInstance().getPhoneMaker());
						info.put("phone_model",
								DeviceInfo.getInstance().getPhoneModel());
						info.put("phone_carrier",
								ReportUtil.formatNetOperator(
										DeviceInfo.getInstance().getCarrier()));
						info.put("os_name", "Android");
						info.put("os_version",
								DeviceInfo.getInstance().getOsVersion());
						info.put("sdk_api_version",
								DeviceInfo.getInstance().getApiLevel());
						info.put("sdk_device_brand", android.os.Build.BRAND);
						info.put("sdk_device_name",
								DeviceInfo.getInstance().getDeviceName());
						info.put("android_id", AlriTraUtil.getAndroidId());
						// On Android 12 (S) and above the value is a JSON object with a numeric
						// mpc, e.g. {"mpc": -1} when reflection fails; older versions get the
						// string "unknown".
						info.put("sdk_origin_device_level_info",
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
										? ("{\"mpc\": " + getMPC() + "}")
										: "{\"mpc\": \"unknown\"}");
						info.put("sdk_cpu_chip_model", getChipModel());
						info.put("sdk_cpu_platform", getChipPlatform());
						info.put("sdk_cpu_manufacturer", getChipManufacturer());
						// Both install times are epoch milliseconds as decimal strings, or null if
						// the package lookup throws; a null is stored as is.
						info.put("sdk_first_install_time", getFirstInstallTime());
						info.put("sdk_reinstall_time", getReInstallTime());
						return info;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Map<String, String>>() {
					@Override
					public void onCompleted() {

					}

					// Any exception thrown while building the map ends here silently, so sInfo
					// stays empty and triggerPostOperations is not called.
					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Map<String, String> info) {
						for (Map.Entry<String, String> entry : info.entrySet()) {
							putDeviceInfoBySDK(entry.getKey(), entry.getValue());
						}
						// Runs after every key is stored, so the later report sees the full SDK
						// map.
						triggerPostOperations();
					}
				});
	}

	/**
	 * Reads lastUpdateTime of this app's own package through the context held by SDKWrapper.
	 */
	private static String getReInstallTime() {
		try {
			PackageInfo info = SDKWrapper.getInstance().getContext().getPackageManager().getPackageInfo
					(SDKWrapper.getInstance().getContext().getPackageName(), 0);
			return info.lastUpdateTime + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getFirstInstallTime() {
		try {
			PackageInfo info = SDKWrapper.getInstance().getContext().getPackageManager().getPackageInfo
					(SDKWrapper.getInstance().getContext().getPackageName(), 0);
			return info.firstInstallTime + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Each call makes its own subject. debounce passes an item on only after 10 seconds with no
	 * newer one, so a fingerprint result with code 0 and an original device id arriving close
	 * together lead to one reportCapture call, run on RxJava's computation scheduler rather than
	 * the main thread. If neither callback fires, nothing is reported.
	 */
	private static void triggerPostOperations() {
		final PublishSubject subject = PublishSubject.create();
		subject.debounce(10, TimeUnit.SECONDS).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				reportCapture();
			}
		});
		SDKAPI.getIns().getFingerPointInfo(new SDKCallBack.FingerPointInfo(){

			@Override
			public void onFingerPointInfo(int code, String message, String data) {
				if(code == 0){
					subject.onNext(new Object());
				}
			}
		});
		SDKAPI.getIns().getDeviceId(new SDKCallBack.SimpleDeviceInfoCallback() {
			@Override
			public void onOriginalDeviceID(String originalDeviceId) {
				super.onOriginalDeviceID(originalDeviceId);
				subject.onNext(new Object());
			}

			// An OAID alone does not trigger a report.
			@Override
			public void onOaid(String oaid) {
				super.onOaid(oaid);
			}
		});
	}

	/**
	 * 将游戏传过来的信息存储，并执行上报
	 */
	public static void putDeviceInfoByGame(Map<String,String>info){
		// Reports at once, even before init has filled sInfo.
		sInfoFromGame.putAll(info);
		//上报
		reportCapture();
	}

	public static Map<String,String> getDeviceInfo(){
		// Returns a fresh copy; game values replace SDK values under the same key because they are
		// copied second.
		Map<String,String>infoToReport = new HashMap<>(sInfo);
		infoToReport.putAll(sInfoFromGame);
		return infoToReport;
	}

	/**
	 * 将SDK的相关信息保存起来，不执行上报
	 */
	public static void putDeviceInfoBySDK(String key, String value){
		sInfo.put(key, value);
	}

	public static void reportCapture(){
		// Sends all SDK and game values, plus the game map serialized to JSON under sdk_extra,
		// then checks whether the one-time install event is due.
		GASDKMnanger.getGASDK().track("sdk_c_device_property_capture",
				SDKParamsBuilder.newInstance().append(sInfo)
						.append(sInfoFromGame)
						.append("sdk_extra", convertGameInfoToExtra(sInfoFromGame))
						.append("sdk_event_type", "normal"));
		reportFirstCaptureIfNeeded();
	}

	/**
	 * 如果是首次调用，上报安装捕获事件
	 */
	private static void reportFirstCaptureIfNeeded(){
		final Context context = SDKWrapper.getInstance().getContext();
		// Nothing is sent without a context or before any SDK value is stored, so an early game
		// report does not use up the one-time event.
		if (context == null || sInfo.size() == 0){
			//数据还未放：不上报
			return;
		}

		SharedPreferences sp = context.getSharedPreferences(
				"ty_sdk_game_sdk_device_capture", Context.MODE_PRIVATE);
		// A true flag means the install event was already sent, despite the variable's name; the
		// default false means it is still due.
		boolean isFirstCapture = sp.getBoolean("first_capture", false);
		if (isFirstCapture){
			//已经上报过首次安装事件，不再上报
			return;
		}

		doReportFirstCapture();
		// The flag is written after track is called; apply saves it asynchronously.
		sp.edit().putBoolean("first_capture", true).apply();
	}

	private static void doReportFirstCapture(){
		GASDKMnanger.getGASDK().track("sdk_c_device_install_capture",
				SDKParamsBuilder.newInstance().append(sInfo)
						.append(sInfoFromGame)
						.append("sdk_extra", convertGameInfoToExtra(sInfoFromGame))
						.append("sdk_event_type", "normal"));
	}

	/**
	 * 将map转换成json
	 */
	private static String convertGameInfoToExtra(Map<String, String> gameInfo) {
		JSONObject jInfo = new JSONObject();
		for (Map.Entry<String, String> entry : gameInfo.entrySet()) {
			try {
				// JSONObject.put rejects a null key with JSONException, which is rethrown
				// unchecked and leaves reportCapture.
				jInfo.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return jInfo.toString();
	}

	/**
	 * 获取 CPU 制造商（SoC）
	 */
	private static String getChipManufacturer() {
		// 字段: ro.soc.manufacturer 用于厂商标识
		String manufacturer = getProp("ro.soc.manufacturer");
		// Falls back from the system property to Build.HARDWARE, then to "unknown", so the result
		// is never empty.
		if (!TextUtils.isEmpty(manufacturer)) {
			return manufacturer;
		}
		// 字段：Build.HARDWARE
		String hardWare = Build.HARDWARE;
		if (!TextUtils.isEmpty(hardWare)) {
			return hardWare;
		}
		return "unknown";
	}

	/**
	 * 获取 CPU 平台
	 */
	private static String getChipPlatform() {
		// Prop: ro.board.platform
		String board = getProp("ro.board.platform");
		// Same fallback order as the manufacturer, starting from ro.board.platform.
		if (!TextUtils.isEmpty(board)) {
			return board;
		}
		// Build.HARDWARE
		String hardWare = Build.HARDWARE;
		if (!TextUtils.isEmpty(hardWare)) {
			return hardWare;
		}
		return "unknown";
	}

	/**
	 * 获取 CPU 型号
	 */
	private static String getChipModel() {
		//读 SOC
		String soc = getSoc();
		// Order: Build.SOC_MODEL, then the Hardware line of /proc/cpuinfo, then Build.HARDWARE,
		// then "unknown".
		if (!TextUtils.isEmpty(soc)) {
			return soc;
		}

		//读 cpuinfo 中的 hardware
		String model = readCpuInfoField("Hardware");
		if (!TextUtils.isEmpty(model)) {
			return model;
		}

		//兜底 Build.HARDWARE
		String hardWare = Build.HARDWARE;
		if (!TextUtils.isEmpty(hardWare)) {
			return hardWare;
		}

		return "unknown";
	}

	//通过反射获取 media_performance_class，失败时返回 -1
	private static int getMPC() {
		try {
			// Reflection avoids a compile-time reference to the field; a failed lookup or a
			// non-Integer value yields -1.
			Class<?> classVersion = Class.forName("android.os.Build$VERSION");
			Field mediaPerformanceClass = classVersion.getField("MEDIA_PERFORMANCE_CLASS");
			Object field = mediaPerformanceClass.get(null);
			if (field instanceof Integer) {
				return (Integer)field;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	//通过反射读取 Build.SOC_MODEL，失败时返回空串
	private static String getSoc() {
		try {
			// Returns "" when the field is absent or not a String, which getChipModel treats as
			// missing.
			Class<?> classBuild = Class.forName("android.os.Build");
			Field soc = classBuild.getField("SOC_MODEL");
			Object field = soc.get(null);
			if (field instanceof String) {
				return (String) field;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	//读取 /proc/cpuinfo
	private static String readCpuInfoField(String prefix) {
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = br.readLine()) != null) {
				// Matches any line that contains prefix, ignoring case, and returns the trimmed
				// text between the first and second colon; "" if no line matches or reading fails.
				if (line.toLowerCase().contains(prefix.toLowerCase())) {
					String[] parts = line.split(":");
					if (parts.length >= 2) {
						return parts[1].trim();
					}
				}
			}
		} catch (Exception ignored) {}
		return "";
	}

	//获取 prop 值
	private static String getProp(String key) {
		try {
			// Runs the getprop command and keeps only its first output line, trimmed; "" on no
			// output or any exception.
			Process process = Runtime.getRuntime().exec("getprop " + key);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String value = br.readLine();
			br.close();
			if (value != null) {
				return value.trim();
			}
		} catch (Exception ignored) {}
		return "";
	}


}
