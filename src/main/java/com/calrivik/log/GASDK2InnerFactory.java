package com.calrivik.log;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;

/**
 * Creates an SDK-side analytics instance: it sends its own project and client ids and leaves the
 * game's global configuration alone.
 */
public class GASDK2InnerFactory {
    public static IGASDK createGASDK(GAConfiguration configuration) {
        GASDKAPI gasdk = new GASDKAPI(configuration.getContext(), configuration);
        gasdk.isSDK(true);
        return gasdk;
    }
}
