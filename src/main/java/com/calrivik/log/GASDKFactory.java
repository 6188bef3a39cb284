package com.calrivik.log;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;

/**
 * Creates the game's analytics instance. Its configuration is kept as the global one, whose
 * project and client ids events fall back to.
 */
public class GASDKFactory {
    static GAConfiguration config;

    public static IGASDK createGASDK(GAConfiguration configuration) {
        config = configuration;
        return new GASDKAPI(configuration.getContext(), configuration);
    }
}
