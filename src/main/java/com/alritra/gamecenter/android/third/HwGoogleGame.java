/*
 * Signs a player into Google Play Games Services, turns the result into an SDK social login, and
 * answers JSON commands. login picks a silent isAuthenticated check or a formal signIn. Both lead
 * to getCurrentPlayer, then requestServerSideAccess, then snsLogin. A failed silent check falls
 * back to formal sign-in, and any failure after that calls LoginManager.loginFailed with code 2.
 * command parses thirdExtendInfo and offers it first to the achievement helper, then handles
 * sign-in and authentication queries itself, then tries the stats helper. activity and
 * gamesSignInClient are set by onActivityCreate, after onApplicationCreate has initialized the
 * SDK.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class HwGoogleGame {

    /**
     * Compared with the "action" field of the command JSON.
     */
    private static final String ACTION_SIGN_IN = "pgs.signIn";
    private static final String ACTION_IS_AUTHENTICATED = "pgs.isAuthenticated";

    /**
     * Bound to the main looper so runOnMainThread can post work from other threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private GamesSignInClient gamesSignInClient;
    /**
     * Both helpers receive this instance and are consulted by command.
     */
    private final HwGoogleGameAchievementActions achievementActions = new HwGoogleGameAchievementActions(this);
    private final HwGoogleGameStatsActions gameStatsActions = new HwGoogleGameStatsActions(this);

    public void onApplicationCreate(Application app) {
        // The Play Games SDK must be initialized before PlayGames clients are requested in
        // onActivityCreate.
        PlayGamesSdk.initialize(app);
    }

    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        // A null activity leaves the client null. Every path that uses the client checks for null
        // and fails through its own reporting.
        this.gamesSignInClient = activity == null ? null : PlayGames.getGamesSignInClient(activity);
    }

    public void login(final LoginEventData.Login login) {
        if (login == null) {
            SDKLog.i("google game login ignored: login data is null");
            return;
        }

        // Util.shouldSilentLogin picks the path, and the silent path tags its analytics with
        // "silence_login".
        if (Util.shouldSilentLogin(login)) {
            String loginTips = "silence_login";
            checkSilentLogin(login, loginTips);
        } else {
            startFormalLogin(login);
        }
    }

    /**
     * A missing client or an unauthenticated result does not end the login. It falls through to
     * startFormalLogin, which reports its own start and any failure.
     */
    private void checkSilentLogin(final LoginEventData.Login login, final String loginTips) {
        HwGoogleGameGAUtil.reportSilentLoginStart(loginTips);
        if (gamesSignInClient == null) {
            HwGoogleGameGAUtil.reportSilentLoginFail(loginTips, "PGS client is unavailable");
            startFormalLogin(login);
            return;
        }

        gamesSignInClient.isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        // Counts only when the task succeeded and its result says authenticated. A
                        // succeeded task with an unauthenticated result still falls back.
                        if (task != null && task.isSuccessful() && task.getResult() != null
                                && task.getResult().isAuthenticated()) {
                            HwGoogleGameGAUtil.reportSilentLoginSucc(loginTips);
                            getCurrentPlayer(login, loginTips);
                        } else {
                            HwGoogleGameGAUtil.reportSilentLoginFail(loginTips,
                                    exceptionMessage(task == null ? null : task.getException()));
                            SDKLog.i("google game isAuthenticated failed: " + (task == null ? null : task.getException()));
                            startFormalLogin(login);
                        }
                    }
                });
    }

    /**
     * Calls signIn. On an authenticated result it continues to getCurrentPlayer tagged
     * "formal_login". Otherwise it reports the failure and calls loginFailed(2, "", login).
     */
    private void startFormalLogin(final LoginEventData.Login login) {
        String loginTips = "formal_login";
        HwGoogleGameGAUtil.reportLoginStart(login, loginTips);
        if (gamesSignInClient == null) {
            HwGoogleGameGAUtil.reportLoginFail(login, loginTips, "PGS client is unavailable");
            LoginManager.getInstance().loginFailed(2, "", login);
            return;
        }

        gamesSignInClient.signIn()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null
                                && task.getResult().isAuthenticated()) {
                            getCurrentPlayer(login, "formal_login");
                        } else {
                            SDKLog.i("google game signIn failed: " + (task == null ? null : task.getException()));
                            HwGoogleGameGAUtil.reportLoginFail(login, "formal_login",
                                    exceptionMessage(task == null ? null : task.getException()));
                            LoginManager.getInstance().loginFailed(2, "", login);
                        }
                    }
                });
    }

    private void getCurrentPlayer(final LoginEventData.Login login, final String loginTips) {
        // startFormalLogin already reported its login start, while the silent path reported only a
        // silent-login start, so the silent path reports it here and each path reports login start
        // once.
        if ("silence_login".equals(loginTips)) {
            HwGoogleGameGAUtil.reportLoginStart(login, loginTips);
        }
        // The players client is built from the activity, so a finishing or destroyed activity ends
        // the login here.
        if (isActivityUnavailable()) {
            HwGoogleGameGAUtil.reportLoginFail(login, loginTips, "Activity is unavailable");
            LoginManager.getInstance().loginFailed(2, "", login);
            return;
        }

        PlayGames.getPlayersClient(activity)
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null) {
                            // Login success is reported once the player is known, before the
                            // server auth code is requested.
                            HwGoogleGameGAUtil.reportLoginSuc(login, loginTips);
                            getServerAuthToken(login, loginTips, task.getResult());
                        } else {
                            SDKLog.i("google game getCurrentPlayer failed: " + (task == null ? null : task.getException()));
                            HwGoogleGameGAUtil.reportLoginFail(login, loginTips,
                                    exceptionMessage(task == null ? null : task.getException()));
                            LoginManager.getInstance().loginFailed(2, "", login);
                        }
                    }
                });
    }

    /**
     * Requests a server auth code for the web client id read from ThirdSDKManager. The false
     * argument does not force a refresh token.
     */
    private void getServerAuthToken(final LoginEventData.Login login, final String loginTips, final Player player) {
        HwGoogleGameGAUtil.reportGetAuthCodeStart(login, loginTips);
        if (gamesSignInClient == null) {
            HwGoogleGameGAUtil.reportGetAuthCodeFail(login, loginTips, "PGS client is unavailable");
            LoginManager.getInstance().loginFailed(2, "", login);
            return;
        }

        gamesSignInClient.requestServerSideAccess(ThirdSDKManager.getString("ty_google_oauth2_web_client_id"), false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A successful task with an empty code is treated as a failure.
                        if (task != null && task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                            HwGoogleGameGAUtil.reportGetAuthCodeSucc(login, loginTips);
                            snsLogin(login, player, task.getResult());
                        } else {
                            SDKLog.i("google game requestServerSideAccess failed: " + (task == null ? null : task.getException()));
                            HwGoogleGameGAUtil.reportGetAuthCodeFail(login, loginTips,
                                    exceptionMessage(task == null ? null : task.getException()));
                            LoginManager.getInstance().loginFailed(2, "", login);
                        }
                    }
                });
    }

    private void snsLogin(final LoginEventData.Login login, Player player, String authCode) {
        // A player without an id cannot form the social login id, so the login fails without
        // further reporting.
        if (player == null || TextUtils.isEmpty(player.getPlayerId())) {
            SDKLog.i("google game sns login ignored: player info is unavailable");
            LoginManager.getInstance().loginFailed(2, "", login);
            return;
        }

        Bundle extra = new Bundle();
        extra.putString("googleGameAuthCode", authCode);
        extra.putString("googleGameClientId", ThirdSDKManager.getString("ty_google_oauth2_web_client_id"));
        extra.putString("googleGameName", TextUtils.isEmpty(player.getDisplayName()) ? "" : player.getDisplayName());
        extra.putString("googleGamePhotoUrl", String.valueOf(player.getIconImageUri()));
        extra.putString("googleGameAppId", ThirdSDKManager.getString("ty_google_game_services_project_id"));
        // The social id is the prefix plus the player id; for example player id "g123" becomes
        // "gpgames.global.app:g123".
        SDKSnsLogin.getIns().snsLogin("gpgames.global.app:" + player.getPlayerId(),
                "", extra, new SDKCallBack.Sns() {
                    @Override
                    public int callback(int code, String message) {
                        // The callback ignores code and message and always returns the fixed value
                        // 18.
                        return 18;
                    }
                }, login);
    }

    public void command(final LoginEventData.Login login) {
        // Needs a login, its extend object and a non-empty thirdExtendInfo. Otherwise the command
        // is dropped with no callback.
        if (login == null || login.extend == null || TextUtils.isEmpty(login.thirdExtendInfo)) {
            SDKLog.i("google game command ignored: login, callback, or command is empty");
            return;
        }

        final JSONObject params;
        try {
            // Invalid JSON is also dropped without a callback.
            params = new JSONObject(login.thirdExtendInfo);
        } catch (JSONException e) {
            SDKLog.i("google game command ignored: input is not JSON");
            return;
        }

        String action = params.optString("action", "");
        // The achievement helper gets the first chance, so an action it accepts never reaches the
        // checks below. Example: {"action":"pgs.signIn"} reaches signInForCommand only if
        // achievementActions.dispatch returns false.
        if (achievementActions.dispatch(login, params, action)) {
            return;
        }
        if (ACTION_SIGN_IN.equals(action)) {
            signInForCommand(login, action);
        } else if (ACTION_IS_AUTHENTICATED.equals(action)) {
            queryAuthenticatedForCommand(login, action);
        } else if (!gameStatsActions.dispatch(login, params, action)) {
            SDKLog.i("google game command ignored: unsupported action " + action);
        }
    }

    private void signInForCommand(final LoginEventData.Login login, final String action) {
        // Runs on the main thread. An unavailable activity or client answers code 1 with an empty
        // JSON object.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityUnavailable() || gamesSignInClient == null) {
                    HwGoogleGameActionCallback.callback(login, action, 1,
                            "activity or PGS client is unavailable", new JSONObject());
                    return;
                }

                try {
                    gamesSignInClient.signIn()
                            .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                @Override
                                public void onComplete(Task<AuthenticationResult> task) {
                                    // On success the callback carries code 0 and
                                    // {"authenticated":true}. Otherwise it carries code 1 with the
                                    // exception's class, and its status code if it is an
                                    // ApiException.
                                    if (task.isSuccessful() && task.getResult() != null
                                            && task.getResult().isAuthenticated()) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("authenticated", true);
                                        } catch (Exception e) {
                                            SDKLog.e("build PGS sign-in data failed: " + e.getMessage());
                                        }
                                        HwGoogleGameActionCallback.callback(login, action, 0,
                                                "PGS sign-in completed", data);
                                        return;
                                    }

                                    Exception exception = task.getException();
                                    JSONObject data = createExceptionData(exception);
                                    HwGoogleGameActionCallback.callback(login, action, 1,
                                            exceptionMessage(exception), data);
                                }
                            });
                } catch (Exception e) {
                    HwGoogleGameActionCallback.callback(login, action, 1,
                            exceptionMessage(e), createExceptionData(e));
                }
            }
        });
    }

    private void queryAuthenticatedForCommand(final LoginEventData.Login login, final String action) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityUnavailable() || gamesSignInClient == null) {
                    HwGoogleGameActionCallback.callback(login, action, 1,
                            "activity or PGS client is unavailable", new JSONObject());
                    return;
                }

                try {
                    gamesSignInClient.isAuthenticated()
                            .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                @Override
                                public void onComplete(Task<AuthenticationResult> task) {
                                    // Unlike sign-in, a succeeded task answers code 0 even when
                                    // the player is not authenticated, with "authenticated"
                                    // holding the actual flag.
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("authenticated", task.getResult().isAuthenticated());
                                        } catch (Exception e) {
                                            SDKLog.e("build PGS authentication data failed: " + e.getMessage());
                                        }
                                        HwGoogleGameActionCallback.callback(login, action, 0,
                                                "PGS authentication status retrieved", data);
                                        return;
                                    }

                                    Exception exception = task.getException();
                                    JSONObject data = createExceptionData(exception);
                                    HwGoogleGameActionCallback.callback(login, action, 1,
                                            exceptionMessage(exception), data);
                                }
                            });
                } catch (Exception e) {
                    HwGoogleGameActionCallback.callback(login, action, 1,
                            exceptionMessage(e), createExceptionData(e));
                }
            }
        });
    }

    /**
     * Package-private so other classes in this package can read the activity set by
     * onActivityCreate.
     */
    Activity getActivity() {
        return activity;
    }

    boolean isActivityUnavailable() {
        // True for a null, finishing or destroyed activity. Each of these blocks any use of the
        // activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    void runOnMainThread(Runnable runnable) {
        // Already on the main looper, the work runs before this method returns. Otherwise it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always returns an object. Example: a null exception gives {}, and an ApiException with
     * status 4 gives {"exceptionClass":"ApiException","statusCode":4}.
     */
    private JSONObject createExceptionData(Exception exception) {
        JSONObject data = new JSONObject();
        if (exception != null) {
            try {
                data.put("exceptionClass", exception.getClass().getSimpleName());
                if (exception instanceof ApiException) {
                    data.put("statusCode", ((ApiException) exception).getStatusCode());
                }
            } catch (Exception e) {
                SDKLog.e("build PGS error data failed: " + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Falls back to the simple class name when the message is empty, and to a fixed text when
     * there is no exception.
     */
    private String exceptionMessage(Exception exception) {
        if (exception == null) {
            return "Google PGS operation failed";
        }
        String message = exception.getMessage();
        return TextUtils.isEmpty(message) ? exception.getClass().getSimpleName() : message;
    }
}
