package com.alritra.gamesdk.pay;

/**
 * Maps pay server result codes to SDK error codes, as login's ErrorCodeHandler does; any code it
 * does not list gives UNKNOWN_CODE.
 */
public class PayErrorCodeHandler {

    public static final int UNKNOWN_CODE = -1;

    /**
     * The official website config request; no server code of it has an SDK code of its own.
     */
    public static int convertOfficialConfig(int code) {
        return UNKNOWN_CODE;
    }
}
