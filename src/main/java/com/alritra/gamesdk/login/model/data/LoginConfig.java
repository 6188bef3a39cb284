package com.alritra.gamesdk.login.model.data;

import java.util.List;

/**
 * The login ways shown to the user, from the SDK server or the package's settings.
 */
public class LoginConfig {
    public List<SdkInfo> sdks;
    /** A login type that logs in at once, without showing the ways. */
    public String forceLogin;
    public String tips;
    public boolean single;
    public boolean account;
    public boolean lotteries;
    public boolean local;
    public boolean snsIdVisible;

    public static class SdkInfo {
        public String name;
        public String label;
        public boolean force;
    }
}
