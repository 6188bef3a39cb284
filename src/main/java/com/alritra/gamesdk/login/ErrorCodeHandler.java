/*
 * Translates numeric result codes from server responses into the SDK's own codes, with one static
 * method per operation. The tables are independent, so one input can map differently by operation:
 * 11878 gives 1202 from convertEmailBindResultCode, 100403 from convertEmailChangePwdResultCode
 * and 500601 from convertVnVerifyCode. Several inputs can also share one output.
 */
package com.alritra.gamesdk.login;

public class ErrorCodeHandler {

    /**
     * Returned for every code a method does not list, so -1 from any converter means "no mapping",
     * not a server code.
     */
    public static final int UNKNOWN_CODE = -1;

    /**
     * For example, 11876 gives 1201, 11878 and 118772 both give 1202, and 118773 gives 300105.
     */
    public static int convertEmailBindResultCode(int code) {
        switch (code) {
            case 11876:
                return 1201;
            case 11878:
            case 118772:
                return 1202;
            case 118773:
                return 300105;
            case 118774:
                return 300104;
        }
        return UNKNOWN_CODE;
    }

    /**
     * 11870 gives 100401 and 118773 gives 100402. Here 11889 maps to 100405, while
     * convertEmailPwdLoginResultCode maps the same 11889 to 100307.
     */
    public static int convertEmailChangePwdResultCode(int code) {
        switch (code) {
            case 11870:
                return 100401;
            case 11878:
                return 100403;
            case 11889:
                return 100405;
            case 118772:
                return 100404;
            case 118773:
                return 100402;
        }
        return UNKNOWN_CODE;
    }

    /**
     * 新的邮箱登录
     */
    public static int convertEmailCodeLoginResultCode(int code) {
        switch (code) {
            case 11880:
            case 11882:
                return 1101;
            case 118773:
                return 100301;
        }
        return UNKNOWN_CODE;
    }

    public static int convertEmailPwdLoginResultCode(int code) {
        switch (code) {
            case 11884:
                return 100304;
            case 11885:
                return 100305;
            case 11886:
                return 100308;
            case 11887:
                return 100306;
            case 11889:
                return 100307;
        }
        return UNKNOWN_CODE;
    }

    /**
     * The only two-digit input among the converters is 10, which maps to 100502. The 120xx inputs
     * map in order onto 100201–100207, skipping 12013 and 12016.
     */
    public static int convertLoginServerResultCode(int code) {
        switch (code) {
            case 10:
                return 100502;
            case 12010:
                return 100201;
            case 12011:
                return 100202;
            case 12012:
                return 100203;
            case 12014:
                return 100204;
            case 12015:
                return 100205;
            case 12017:
                return 100206;
            case 12018:
                return 100207;
        }
        return UNKNOWN_CODE;
    }


    /**
     * 邮箱发送验证码
     */
    public static int convertRequestEmailCodeResultCode(int code) {
        switch (code) {
            case 11870:
                return 400101;
            case 11871:
                return 400102;
            case 11874:
                return 400103;
            case 11891:
                return 400106;
            case 11893:
                return 400105;
            case 11894:
                return 400104;
        }
        return UNKNOWN_CODE;
    }

    /**
     * 手机发送验证码
     */
    public static int convertRequestSmsCodeResultCode(int code) {
        switch (code) {
            case 10991:
            case 25854:
            case 25855:
                return 400203;
            case 10992:
                return 400201;
            case 11466:
                return 400202;
            case 25856:
                return 400204;
        }
        return UNKNOWN_CODE;
    }


    /**
     * 12451 to 12454 map one-to-one onto 300301 to 300304.
     */
    public static int convertUnBindCode(int code) {
        switch (code) {
            case 12451:
                return 300301;
            case 12452:
                return 300302;
            case 12453:
                return 300303;
            case 12454:
                return 300304;
        }
        return UNKNOWN_CODE;
    }

    public static int convertServerWXAuthInfoCode(int code) {
        switch (code) {
            case 12060:
                return 500101;
        }
        return UNKNOWN_CODE;
    }

    /**
     * 25704 and 25708 are not listed, so they yield UNKNOWN_CODE, and the outputs skip 500303 and
     * 500307 to match.
     */
    public static int convertVnSetAuth(int code) {
        switch (code) {
            case 25702:
                return 500301;
            case 25703:
                return 500302;
            case 25705:
                return 500304;
            case 25706:
                return 500305;
            case 25707:
                return 500306;
            case 25709:
                return 500308;
            case 25710:
                return 500309;
            case 25711:
                return 500310;
            case 25712:
                return 500311;
            case 25713:
                return 500312;
        }
        return UNKNOWN_CODE;
    }

    /**
     * Lists no codes, so every input yields UNKNOWN_CODE.
     */
    public static int convertVnGetAuth(int code) {
        return UNKNOWN_CODE;
    }

    public static int convertVnVerifyCode(int code) {
        switch (code) {
            case 11878:
            case 25857:
            case 25860:
                return 500601;
        }
        return UNKNOWN_CODE;
    }

    public static int convertJPSetInfo(int code) {
        switch (code) {
            case 25803:
                return 500401;
            case 25805:
                return 500501;
        }
        return UNKNOWN_CODE;
    }

    /**
     * Shares the output 500401 with convertJPSetInfo, which gives it for 25803.
     */
    public static int convertJPGetInfo(int code) {
        switch (code) {
            case 25808:
                return 500401;
        }
        return UNKNOWN_CODE;
    }
}
