/*
 * Signs a player in with Google and trades the result for a game-account token. login either
 * reuses a cached token through LoginManager.loginByToken or runs the Credential Manager flow.
 * When no credential or provider is available, it falls back to the older GoogleSignIn intent,
 * whose answer comes back through onActivityResult. Either kind of Google sign-in is passed to
 * SDKSnsLogin, and a successful reply's token is kept in shared preferences and in cachedToken,
 * which cleanToken wipes. onActivityCreate must run first, since it builds the client ID,
 * credential manager, sign-in option and client that every other path uses.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.alritra.gamecenter.android.third.hwgoogle.HwGoogleGAUtil;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class HwGoogle {
    /**
     * Activity that hosts the credential picker and the fallback sign-in intent, and whose UI
     * thread launches that intent.
     */
    private Activity mCurrentActivity;
    /**
     * Server login token mirrored from shared preferences; when it is empty, login goes to the
     * Google flow instead of token login.
     */
    private String cachedToken = "";
    /**
     * Request code that links the fallback sign-in intent to its result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 2001;
    /**
     * Web client ID read from SDK config; both sign-in APIs use it, and it is sent to the server
     * in the login bundle.
     */
    private String googleClientId = "";
    /**
     * Login request of the Google flow in progress, set by googleLogin; success and failure
     * reports are skipped while it is null.
     */
    private LoginEventData.Login mCurrentLogin;
    private CredentialManager mCredentialManager;
    private GetSignInWithGoogleOption mOption;
    private GoogleSignInClient mGoogleSignInClient;

    public void onActivityCreate(Activity activity) {
        mCurrentActivity = activity;
        googleClientId = ThirdSDKManager.getString("ty_google_web_client_id");
        mCredentialManager = CredentialManager.create(mCurrentActivity);
        mOption = new GetSignInWithGoogleOption.Builder(googleClientId)
                .build();

        // Loads the saved token, so the first login can try token login without showing a Google
        // prompt.
        cachedToken = getLastLoginToken();
        // Asking for an ID token and a server auth code with the web client ID lets onLoginSucOld
        // send both to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestServerAuthCode(googleClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void login(LoginEventData.Login login) {
        // A registered SNS callback hook forces the Google flow even when a token is cached.
        // Otherwise an empty token picks the Google flow and a non-empty one tries token login,
        // which falls back to the Google flow if it fails.
        if (SDKCallBacks.getIns().getSnsCallbackHook() != null ||
                TextUtils.isEmpty(cachedToken)) {
            SDKLog.d("google channel login process");
            googleLogin(login);
        } else {
            SDKLog.d("google token login process");
            tokenLogin(cachedToken, login);
        }
    }

    /**
     * Records the login as current, reports its start and asks Credential Manager for a Sign in
     * with Google credential; the callback runs on a new single-thread executor, not on the UI
     * thread.
     */
    private void googleLogin(LoginEventData.Login login) {
        mCurrentLogin = login;
        loginStartEvent(login);
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(mOption)
                .build();
        final CancellationSignal cancellationSignal = new CancellationSignal();
        // Cancelling the request reports a failure with code 5 and the message "login channel
        // cancel".
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                SDKLog.d("received google login cancellationSignal");
                loginFailEvent("login channel cancel");
                onLoginFail(5, "login channel cancel");
            }
        });

        mCredentialManager.getCredentialAsync(
                mCurrentActivity,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        SDKLog.d("google getCredentialAsync onResult: " + result.toString());
                        handleSignInResult(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        SDKLog.e("google getCredentialAsync onError: " + e);
                        // No stored credential, or a provider configuration error, switches to the
                        // older sign-in intent; any other error is reported as a failure with code
                        // 2 and the exception text.
                        if (isNeedUseGoogleAuth(e)) {
                            SDKLog.e("isNeedUseGoogleAuth");
                            // The callback runs on the executor thread, so the intent is launched
                            // on the UI thread.
                            mCurrentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mGoogleSignInClient.signOut();
                                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                    if (signInIntent == null)
                                        return;
                                    mCurrentActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
                                }
                            });
                        } else {
                            SDKLog.e("!isNeedUseGoogleAuth");
                            loginFailEvent(e + "-" + e.getMessage());
                            onLoginFail(2, e + "-" + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * True only for NoCredentialException and GetCredentialProviderConfigurationException, the two
     * cases that use the fallback intent.
     */
    private boolean isNeedUseGoogleAuth(GetCredentialException e) {
        return e instanceof NoCredentialException || e instanceof GetCredentialProviderConfigurationException;
    }

    /**
     * Tags the login extras with the channel name, which is the login's sdkName or "hwGoogle" when
     * that is empty. login.extras is changed in place and created if it was null.
     */
    private void tokenLogin(String token, LoginEventData.Login login) {
        if (login.extras == null) {
            login.extras = new HashMap<>();
        }
        login.extras.put("sdk_login_channel_type", TextUtils.isEmpty(login.sdkName) ? "hwGoogle" : login.sdkName);
        LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
            @Override
            public void callback(int i, String s) {
                // Code 0 stores the returned token and passes the reply to the login listener with
                // code 1. Any other code clears the stale token and restarts with the Google flow.
                if (i == 0) {
                    parseLoginResult(s);
                    SDKCallBacks.getIns().getLoginListener().callback(1, s);
                } else {
                    cleanToken();
                    googleLogin(login);
                }
            }
        }, login.extras, true);
    }

    /**
     * Only a CustomCredential of the Google ID token type reaches onLoginSuc; other credentials
     * are only logged. An exception while reading the credential data is reported as a failure
     * with code 2.
     */
    private void handleSignInResult(GetCredentialResponse result) {
        try {
            Credential credential = result.getCredential();
            if (credential instanceof CustomCredential) {
                if (credential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                    // Use googleIdTokenCredential and extract the ID to validate and
                    // authenticate on your server.
                    Bundle credentialData = credential.getData();
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(credentialData);
                    SDKLog.d("google login result, googleIdTokenCredential: "+googleIdTokenCredential);
                    onLoginSuc(googleIdTokenCredential);
                } else {
                    SDKLog.i("google handleSignInResult credential type: " + credential.getType());
                }
            } else {
                SDKLog.i("google handleSignInResult credential instanceof: " + credential.toString());
            }
        } catch (Exception e) {
            SDKLog.e("google handleSignInResult exception: " + e.getMessage());
            loginFailEvent(e + "-" + e.getMessage());
            onLoginFail(2, e + "-" + e.getMessage());
        }
    }

    /**
     * Reports success, then sends "google:" plus the credential ID, the ID token and a bundle with
     * client ID, name and photo URL to SDKSnsLogin. An empty name is sent as "".
     */
    private void onLoginSuc(GoogleIdTokenCredential credential) {
        if (mCurrentLogin != null) {
            HwGoogleGAUtil.reportLoginSuc(mCurrentLogin, false);
            Bundle bundle = new Bundle();
            bundle.putString("googleClientId", googleClientId);
            bundle.putString("googleName", TextUtils.isEmpty(credential.getDisplayName())?"":credential.getDisplayName());
            bundle.putString("googlePhotoUrl", TextUtils.isEmpty(String.valueOf(credential.getProfilePictureUri()))?"":String.valueOf(credential.getProfilePictureUri()));

            SDKSnsLogin.getIns().snsLogin("google:" + credential.getId(),
                    credential.getIdToken(),
                    bundle,
                    new SDKCallBack.Sns() {
                        @Override
                        public int callback(int code, String s) {
                            // Code 0 stores the returned token; any other code runs logoutAccount,
                            // which clears the token and the sign-in state of both APIs.
                            if (code == 0) {
                                parseLoginResult(s);
                            } else {
                                logoutAccount();
                            }
                            return 18;
                        }
                    }, mCurrentLogin
            );
        }
    }

    /**
     * Changes nothing unless the parsed reply has code 0 and a loginInfo; then its token goes to
     * preferences and to cachedToken, and the next login uses it.
     */
    private void parseLoginResult(String data) {
        LoginResult loginResult = new LoginResult().parse(data);
        LoginInfo loginInfo = loginResult.loginInfo;
        if (loginResult.getCode() == 0) {
            if (loginInfo != null) {
                String token = loginInfo.token;
                saveLoginToken(token);
                cachedToken = token;
            }
        }
    }

    /**
     * Does nothing when no Google flow has started, since mCurrentLogin is still null.
     */
    private void onLoginFail(int errorCode, String message) {
        if (mCurrentLogin != null) {
            LoginManager.getInstance().loginFailed(errorCode, message, mCurrentLogin);
        }
    }

    /**
     * Clears the stored token first, synchronously. Then it clears Credential Manager state
     * asynchronously, with the outcome only logged, and signs out the fallback client. This needs
     * the objects built in onActivityCreate.
     */
    public void logoutAccount() {
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                SDKLog.d("received google logout cancellationSignal");
            }
        });

        cleanToken();
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        mCredentialManager.clearCredentialStateAsync(
                clearRequest,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        SDKLog.d("google clearCredentialStateAsync onResult: " + result);
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        SDKLog.e("google clearCredentialStateAsync onError: " + e.getMessage());
                    }
                }
        );
        mGoogleSignInClient.signOut();
    }

    private void loginStartEvent(LoginEventData.Login login) {
        HwGoogleGAUtil.reportLoginStart(login);
    }

    private void loginFailEvent(String errorMsg) {
        if (mCurrentLogin != null) {
            HwGoogleGAUtil.reportLoginFail(
                    mCurrentLogin,
                    errorMsg
            );
        }
    }

    /**
     * Stores the token in the preferences file named after the package. apply updates the
     * in-memory value at once and writes it to disk in the background.
     */
    private void saveLoginToken(String token) {
        Context mContext = SDKWrapper.getInstance().getContext();
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ty_sdk_google_login_token", token);
        editor.apply();
        SDKLog.d("google saveLoginToken done");
    }

    /**
     * Returns "" when no token was saved, which login treats as having no token.
     */
    private String getLastLoginToken() {
        Context mContext = SDKWrapper.getInstance().getContext();
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
        SDKLog.d("google getLastLoginToken done");
        return sp.getString("ty_sdk_google_login_token", "");
    }

    /**
     * Saving "" instead of removing the key makes getLastLoginToken return "", the same as for a
     * token that was never saved.
     */
    private void cleanToken() {
        saveLoginToken("");
        cachedToken = "";
    }

    public void onActivityResult(GameEventData.ActivityResult data) {
        // Null data and request codes other than RC_SIGN_IN are ignored.
        if (data != null) {
            if (data.requestCode == RC_SIGN_IN) { // Use old google sdk
                Intent intent = data.data;
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleOldSignIn(task);
            }
        }
    }

    /**
     * getResult(ApiException.class) throws when sign-in failed. The catch then logs out, reports
     * the exception message and fails the login with code 2. A null account ends the flow with no
     * report.
     */
    private void handleOldSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account != null) {
                SDKLog.e("---account:---"+ account.getId()+"email:"+account.getEmail()+"photo:" +
                        account.getPhotoUrl() + "name:" +  account.getDisplayName());
                onLoginSucOld(account);
            }
        } catch (Exception e) {
            logoutAccount();
            loginFailEvent( e.getMessage());
            onLoginFailOld(e);
            SDKLog.e("signInResult:failed msg="+e.getMessage());
        }
    }

    /**
     * Works like onLoginSuc, but marks the success report with true and also sends the server auth
     * code from the older API.
     */
    private void onLoginSucOld(GoogleSignInAccount account) {
        if (mCurrentLogin != null) {
            HwGoogleGAUtil.reportLoginSuc(mCurrentLogin, true);
            Bundle bundle = new Bundle();
            bundle.putString("googleClientId", googleClientId);
            bundle.putString("googleAuthCode", account.getServerAuthCode());
            bundle.putString("googleName",  TextUtils.isEmpty(account.getDisplayName())?"": account.getDisplayName());
            bundle.putString("googlePhotoUrl", TextUtils.isEmpty(String.valueOf(account.getPhotoUrl()))?"":String.valueOf(account.getPhotoUrl()));

            SDKSnsLogin.getIns().snsLogin("google:" + account.getId(),
                    account.getIdToken(),
                    bundle,
                    new SDKCallBack.Sns() {
                        @Override
                        public int callback(int code, String s) {
                            if (code == 0) {
                                parseLoginResult(s);
                            } else {
                                logoutAccount();
                            }
                            return 18;
                        }
                    }, mCurrentLogin
            );
        }
    }

    /**
     * Always fails with code 2 and the exception's message.
     */
    private void onLoginFailOld(Exception errror) {
        if (mCurrentLogin != null) {
            LoginManager.getInstance().loginFailed(2, errror.getMessage(), mCurrentLogin);
        }
    }
}
