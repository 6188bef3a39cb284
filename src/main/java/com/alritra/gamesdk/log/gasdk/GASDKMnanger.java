/*
 * Owns one analytics client. getGASDK returns the real client once init has built it from
 * SDKWrapper's context and ids. Before that it returns a dynamic proxy whose handler, beforeInit,
 * queues void calls under the pendingCalls lock. init builds the client, replays the queue in
 * order, clears it, and only then publishes the client, all under that same lock, so no call can
 * be queued between replay and publication.
 */
package com.alritra.gamesdk.log.gasdk;

import com.alritra.gamesdk.api.SDKWrapper;
import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SDK's own analytics instance, which init() creates from SDKWrapper's settings once
 * SDKWrapper is initialised. Until then getGASDK() hands out a stand-in that keeps each call
 * (track, setUserId, ...) and replays it on the instance when init() has made it.
 */
public class GASDKMnanger {
    private static final GASDKMnanger INSTANCE = new GASDKMnanger();
    private static final List<Object[]> pendingCalls = new ArrayList<>();
    /**
     * Every interface method of this proxy routes to beforeInit, which either queues the call or
     * forwards it once gasdk is set.
     */
    private static final IGASDK PENDING = (IGASDK) Proxy.newProxyInstance(
            IGASDK.class.getClassLoader(), new Class<?>[]{IGASDK.class}, GASDKMnanger::beforeInit);
    /**
     * volatile so that getGASDK, which reads it without the lock, sees the client as soon as init
     * publishes it.
     */
    private static volatile IGASDK gasdk;
    /**
     * Set by the overseas channel SDKs; BaseUrl has only INTERNATIONAL, so it chooses nothing yet.
     */
    private static boolean isINTERNATIONAL;

    private GASDKMnanger() {
    }

    public static GASDKMnanger getInstance() {
        return INSTANCE;
    }

    public static IGASDK getGASDK() {
        IGASDK sdk = gasdk;
        return sdk != null ? sdk : PENDING;
    }

    public static void setIsINTERNATIONAL(boolean international) {
        isINTERNATIONAL = international;
    }

    public void init() {
        synchronized (pendingCalls) {
            // A second call returns here, so the client is built once.
            if (gasdk != null) {
                return;
            }
            SDKWrapper wrapper = SDKWrapper.getInstance();
            IGASDK sdk = GASDK2InnerFactory.createGASDK(new GAConfiguration.Builder()
                    .withContext(wrapper.getContext())
                    .withBaseUrl(BaseUrl.INTERNATIONAL)
                    .withProjectId(wrapper.getProjectId())
                    .withGameId(wrapper.getGameId())
                    .withClientId(wrapper.getClientId())
                    .build());
            // A replayed call that throws ends the loop; the calls after it are then cleared
            // without running.
            try {
                for (Object[] call : pendingCalls) {
                    ((Method) call[0]).invoke(sdk, (Object[]) call[1]);
                }
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            pendingCalls.clear();
            gasdk = sdk;
        }
    }

    public void setUserId(String userId) {
        getGASDK().setUserId(userId);
    }

    private static Object beforeInit(Object proxy, Method method, Object[] args) throws Exception {
        synchronized (pendingCalls) {
            if (gasdk == null) {
                // A queued call cannot return a value, so non-void methods fail fast until init
                // has run.
                if (method.getReturnType() != void.class) {
                    throw new IllegalStateException(method.getName() + " before GASDKMnanger.init()");
                }
                pendingCalls.add(new Object[]{method, args});
                return null;
            }
        }
        // Runs outside the lock; this path covers a proxy handed out before init and used after
        // it.
        return method.invoke(gasdk, args);
    }
}
