/*
 * Obtains and caches the user's access token. login uses a cached token while its stored expiry
 * lies ahead of the server-corrected clock; otherwise it requests a new one. The request goes
 * either through an enterprise listener, which must later call onAuthReady with its token, or
 * directly to the auth endpoint. The token and expiry are stored in SpUtil under keys scoped by
 * app, auth type and user. Success posts AuthTokenReadyEvent. Failures go through the
 * RetryHandler, whose onRetry restarts fetchToken and whose onRetryComplete reports -2.
 * RefreshTokenHandler drives periodic re-login through onRefreshToken.
 */
package net.garrimex.data.logic.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import net.garrimex.common.ApiPaths;
import net.garrimex.common.AppConfig;
import net.garrimex.common.AuthState;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.retry.RetryPolicy;
import net.garrimex.core.net.http.retry.RetryHandler;
import net.garrimex.core.net.http.util.cypher.CipherUtils;
import net.garrimex.core.net.http.util.interceptor.signing.ServerTimeOffset;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.crash.logger.GarriMexCrashLogger;
import net.garrimex.data.event.AuthTokenReadyEvent;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.SpUtil;

import okhttp3.Call;

import org.json.JSONObject;

public class AuthTokenHelper extends RetryPolicy implements RefreshTokenHandler.IOnRefreshTokenListener {
    private final RetryHandler retryHandler = new RetryHandler(this, 10);
    private final RefreshTokenHandler refreshTokenHandler;
    private static AuthTokenHelper sInstance;
    /**
     * Kept so a newer fetch or a logout can cancel a request still in flight, which keeps a stale
     * reply from overwriting the token.
     */
    private Call lastRequest;

    /**
     * One-shot flag: when set, the next login result is dispatched as USER_LOGIN and the flag is
     * then cleared.
     */
    public boolean requireCallback;

    private AuthTokenHelper() {
        refreshTokenHandler = RefreshTokenHandler.getInstance();
        refreshTokenHandler.setOnTokenRefreshHandler(this);
    }

    public static AuthTokenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AuthTokenHelper();
        }

        return sInstance;
    }

    public void prepare() {
    }

    /**
     * The refresh handler is started before the token check, so refreshing is active whichever
     * branch is taken.
     */
    public void login() {
        refreshTokenHandler.start();

        if (isTokenAvailable()) {
            AuthState.accessToken = getCachedToken();

            onLoginResultCallback(1, "Success");
        } else {
            fetchToken();
        }
    }

    public void logout() {
        if (lastRequest != null) {
            lastRequest.cancel();
        }

        AuthState.clear(GarriMexContext.getInstance().getContext());
        refreshTokenHandler.stop();
    }

    /**
     * Obtains an access token for the current user, either through the enterprise auth listener
     * or directly from the server.
     */
    public void fetchToken() {
        // Both conditions are required. When the user ID equals the device ID, the user is
        // anonymous and always goes straight to the server, even with enterprise auth enabled.
        if (isEnterpriseAuth() && isNonAnonymous()) {
            fetchTokenFromEnterprise();
        } else {
            fetchTokenFromServer("");
        }
    }

    /**
     * Called with the enterprise token; if it is empty, the auth token is generated on our own.
     */
    public void onAuthReady(String serverToken) {
        // An empty token is only logged; the server request still proceeds with an empty
        // serverToken.
        if (TextUtils.isEmpty(serverToken)) {
            Log.e("GarriMex", "Enterprise token is empty, generating auth token on our own.");
        }

        fetchTokenFromServer(serverToken);
    }

    private static String getDeviceKey() {
        // The device ID and app ID are encrypted and then encoded to a string, so the raw device
        // ID is not sent in the request.
        String sourceStr = String.format("deviceId=%s&appId=%s", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()), AppConfig.appId);
        byte[] encryptedStr = CipherUtils.encrypt(sourceStr.getBytes());

        return CipherUtils.encode(encryptedStr);
    }

    private static JSONObject getRequestParams(String enterpriseToken) {
        Context context = GarriMexContext.getInstance().getContext();

        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "appId", AppConfig.appId);
        JsonHelper.put(params, "deviceKey", getDeviceKey());
        JsonHelper.put(params, "userId", AuthState.userId);
        JsonHelper.put(params, "serverToken", enterpriseToken);
        JsonHelper.put(params, "applicationVersion", AppInfoUtil.getAppVersion(context));
        JsonHelper.put(params, "enterpriseAuthVersion", "2.0");

        return params;
    }

    private static String buildPrefKey(String key) {
        String authType = isEnterpriseAuth() ? "auth" : "garrimex";
        // For example, appId "A", enterprise auth, key "sp_token" and user "u" give
        // "A_auth_sp_token_u". Because the auth type is part of the key, enabling or disabling
        // enterprise auth makes earlier cached tokens invisible.
        return String.format("%s_%s_%s_%s", AppConfig.appId, authType, key, AuthState.userId);
    }

    private static boolean isEnterpriseAuth() {
        // Enterprise auth must be enabled and a listener bound for the ENTERPRISE_AUTH event,
        // in which case the listener takes over the token generation process.
        return AppConfig.enterpriseEnabled
                && Dispatcher.getInstance().hasListener(EventType.ENTERPRISE_AUTH);
    }

    private static boolean isNonAnonymous() {
        return !AuthState.userId.equals(DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()));
    }

    private static String getCachedToken() {
        return SpUtil.getInstance().getString(buildPrefKey("sp_token"));
    }

    public static boolean isTokenAvailable() {
        long expireAt = SpUtil.getInstance().getLong(buildPrefKey("sp_expire_at"), 0);

        // Both a token and a future expiry are required; a missing expiry reads as 0, so the cache
        // is treated as expired.
        return !TextUtils.isEmpty(getCachedToken()) && ServerTimeOffset.getCorrectedTimeMillis() < expireAt;
    }

    public void fetchTokenFromEnterprise() {
        // This only dispatches the event; nothing here sets a token until the listener calls
        // onAuthReady.
        Dispatcher.getInstance().dispatch(EventType.ENTERPRISE_AUTH);
    }

    public void fetchTokenFromServer(String enterpriseToken) {
        if (lastRequest != null) {
            lastRequest.cancel();
        }

        lastRequest = GarriMexRequest.getInstance().requestPostByJson(ApiPaths.AUTH_TOKEN, AuthTokenHelper.getRequestParams(enterpriseToken), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String respBody) {
                // Clear the retry count
                retryHandler.reset();

                JSONObject resp = JsonHelper.getJsonObject(respBody);
                String token = JsonHelper.optString(resp, "userToken");
                // A reply without expiresAt stores 0, so the next isTokenAvailable check treats
                // the token as expired and fetches again.
                long expireAt = resp.optLong("expiresAt", 0);

                // Save token & expiration date
                SpUtil.getInstance().put(buildPrefKey("sp_token"), token);
                SpUtil.getInstance().put(buildPrefKey("sp_expire_at"), expireAt);

                AuthState.accessToken = token;

                onLoginResultCallback(1, "Success");
            }

            @Override
            public void onFailure(String url, int code, String message) {
                // The retry decision comes first, and the crash log is written after it.
                retryHandler.retryOrComplete(code, message);

                // Keep the enterprise token out of the crash log
                JSONObject loggedParams = getRequestParams(enterpriseToken);
                loggedParams.remove("serverToken");
                GarriMexCrashLogger.warn(message, new UnknownError(loggedParams.toString()));
            }
        });
    }

    private void onLoginResultCallback(int code, String message) {
        // Only code 1 announces a ready token; the -2 result from exhausted retries reaches
        // USER_LOGIN listeners only.
        if (code == 1) {
            EventBus.getDefault().post(new AuthTokenReadyEvent());
        }

        if (requireCallback) {
            // With no USER_LOGIN listener, the flag stays set, so the next result is delivered
            // once a listener exists.
            if (Dispatcher.getInstance().hasListener(EventType.USER_LOGIN)) {
                Dispatcher.getInstance().dispatch(EventType.USER_LOGIN, code, message);
                requireCallback = false;
            }
        }
    }

    public void setRequireCallback(boolean requireCallback) {
        this.requireCallback = requireCallback;
    }

    @Override
    public void onRetry() {
        fetchToken();
    }

    @Override
    public void onRetryComplete(int code, String message) {
        onLoginResultCallback(-2, message);
    }

    @Override
    public void onRefreshToken() {
        // Goes through login so that a still-valid cached token is reused instead of always
        // calling the server.
        login();
    }
}
