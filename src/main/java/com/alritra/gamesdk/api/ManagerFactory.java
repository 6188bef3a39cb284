package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.LoginManager;

/**
 * Makes the managers SDKAPI hands out, ready to use.
 */
public class ManagerFactory {

    /**
     * Starts the new LoginManager's local store and network centre, which its login calls use.
     */
    public LoginManager create() {
        LoginManager manager = new LoginManager();
        manager.init();
        return manager;
    }
}
