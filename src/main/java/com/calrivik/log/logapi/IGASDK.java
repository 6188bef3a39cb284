/*
 * The operations the game and the SDK call on an analytics instance created by GASDKFactory or
 * GASDK2InnerFactory; events are named by a string, optionally typed by EventType or ProfileType,
 * and carry their fields in a ParamsBuilder.
 */
package com.calrivik.log.logapi;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;

/**
 * One analytics instance, as the game and the SDK use it.
 */
public interface IGASDK {
    void userAgreePrivacy();

    void addCommonParameter(String name, String value);

    boolean isMainProcess();

    void stopTrackTaskThread();

    void resumeTrackTaskThread();

    long getMaxCacheSize();

    void setMaxCacheLogItems(long toSize);

    void deleteAll();

    void setUserId(String userId);

    void track(String eventName, ParamsBuilder subProperty);

    void track(EventType eventType, String eventName, ParamsBuilder subProperty);

    void profileTrack(ProfileType type, ParamsBuilder subProperty);
}
