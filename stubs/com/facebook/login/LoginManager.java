// Stand-in for Facebook's LoginManager (Facebook login is a Facebook service, not served here): a
// login opens StandInFacebookScreen for result; its answer, handed on by the CallbackManager, makes
// the current AccessToken and reaches the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebookScreen;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Logs in through StandInFacebookScreen instead of Facebook's login screen, and the registered
 * callback turns its result into the current AccessToken with every asked permission granted.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else if (resultCode != Activity.RESULT_OK || data == null
                            || data.getStringExtra(StandInFacebookScreen.USER_ID) == null) {
                        callback.onError(new FacebookException("login failed, result " + resultCode));
                    } else {
                        AccessToken token = token(data);
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(StandInFacebookScreen.login(activity, permissions),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Clears only the current AccessToken here, while Facebook's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static AccessToken token(Intent data) {
        return new AccessToken(data.getStringExtra(StandInFacebookScreen.TOKEN),
                data.getStringExtra(StandInFacebookScreen.USER_ID),
                data.getStringArrayListExtra(StandInFacebookScreen.PERMISSIONS),
                data.getLongExtra(StandInFacebookScreen.EXPIRES, 0));
    }
}
