/*
 * Declares the operations of a help SDK that also takes part in the common SDK lifecycle: user
 * info, showing and closing, language, unread counts, async listeners, logs and logout. The nested
 * Empty class implements every method, lifecycle hooks included, with no effect, so an SDKHelp
 * reference can point at it wherever calls should simply do nothing.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamesdk.model.HelpAsyncEventListener;
import com.alritra.gamesdk.model.HelpEventType;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.model.HelpUserConfig;
import com.alritra.gamesdk.model.ServerLangEnum;

public interface SDKHelp extends SDK {

    void setLoginUserInfo(HelpUserConfig helpParam);

    void show(HelpShowParam helpParam);

    void close();

    void updateLanguage(ServerLangEnum helpParam);

    /**
     * Returns nothing, so the count does not come back from this call itself.
     */
    void fetchUnreadMessageCount();

    void registerAsyncEventListener(HelpEventType type, HelpAsyncEventListener listener);

    void resetUserInfo();

    void uploadLog(String fileCode);

    void enableLog();

    void logout();

    boolean isShowing();

    String getSdkVersion();

    /**
     * Every method does nothing: isShowing reports false and getSdkVersion returns an empty
     * string, so code checking visibility or version sees a help screen that is never open.
     */
    class Empty implements SDKHelp {
        @Override
        public void setLoginUserInfo(HelpUserConfig config) {

        }

        @Override
        public void show(HelpShowParam param) {

        }

        @Override
        public void close() {

        }

        @Override
        public void updateLanguage(ServerLangEnum sle) {

        }

        @Override
        public void fetchUnreadMessageCount() {

        }

        @Override
        public void registerAsyncEventListener(HelpEventType type, HelpAsyncEventListener listener) {

        }

        @Override
        public void resetUserInfo() {

        }

        @Override
        public void uploadLog(String appId) {

        }

        @Override
        public void enableLog() {

        }

        @Override
        public void logout() {

        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public String getSdkVersion() {
            return "";
        }

        @Override
        public void onAttachBaseContext(Context context, Application application) {

        }

        @Override
        public void onActivityCreate(Activity activity) {

        }

        @Override
        public void onApplicationCreate(Application application) {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }
    }
}
