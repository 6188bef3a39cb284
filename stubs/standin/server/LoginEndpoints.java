// Stand-in for the SDK's login server (not served here): the endpoints the login jobs call, on a
// StandInServer, answering from the requests and what earlier requests made. It keeps users (id,
// password, tokens it issued), one guest user per device uuid, and the sns ids bound to users.
// Answers are {"result":{"code":..,"info":..,...}} as the SDK reads them; it never asks for a
// captcha or a live detection.
package standin.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class LoginEndpoints {
    private static final int OK = 0;
    private static final int FAILED = 1;
    /** No guest user on this device, and the request may not create one. */
    private static final int NO_GUEST = 2;
    /** The sns id is bound to another user. */
    private static final int BOUND_TO_OTHER = 4;
    private static final int TOKEN_INVALID = 17;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> snsUsers = new HashMap<>();
    private int lastUserId = 100000;

    public static void install(StandInServer server) {
        LoginEndpoints login = new LoginEndpoints();
        server.on("open/v4/user/createGuest", login::createGuest)
                .on("open/v4/user/loginByToken", login::loginByToken)
                .on("open/v6/user/LoginBySnsId", login::loginBySnsId)
                .on("open/v6/user/accountExistCheck", login::accountExistCheck)
                .on("open/v6/user/bindBySnsId", login::bindBySnsId)
                .on("open/v4/user/oversea/sns/unbind", login::unbind)
                .on("open/v4/user/get_client_runtime_config", login::runtimeConfig);
    }

    /** The device's guest user, made on its first visit unless create_false is "1". */
    private synchronized String createGuest(StandInServer.Request request) {
        String device = request.param("uuid").isEmpty() ? request.param("deviceId") + request.param("androidId")
                : request.param("uuid");
        String userId = guests.get(device);
        boolean created = userId == null;
        if (created) {
            if ("1".equals(request.param("create_false"))) {
                return answer(NO_GUEST, "no guest user on this device", null);
            }
            userId = newUser();
            guests.put(device, userId);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("token", issueToken(userId));
        result.put("userId", Long.parseLong(userId));
        result.put("createUser", String.valueOf(created));
        result.put("isCreate", created ? "1" : "0");
        return answer(OK, "ok", result);
    }

    private synchronized String loginByToken(StandInServer.Request request) {
        String token = request.param("token");
        String userId = tokens.get(token);
        if (userId == null) {
            return answer(TOKEN_INVALID, "token invalid", null);
        }
        return loginAnswer(userId, token);
    }

    /** Logs the sns account's user in, making a user for an sns id seen first. */
    private synchronized String loginBySnsId(StandInServer.Request request) {
        String snsId = desDecode(request.param("snsId"));
        if (snsId.isEmpty()) {
            return answer(FAILED, "snsId missing", null);
        }
        String userId = snsUsers.computeIfAbsent(snsId, id -> newUser());
        return loginAnswer(userId, issueToken(userId));
    }

    private synchronized String accountExistCheck(StandInServer.Request request) {
        String userId = snsUsers.get(request.param("snsId"));
        Map<String, Object> result = new HashMap<>();
        result.put("exist", userId == null ? "0" : "1");
        if (userId != null) {
            result.put("userId", Long.parseLong(userId));
            result.put("bindInfo", boundTo(userId));
        }
        return answer(OK, "ok", result);
    }

    /** Binds the sns id to the user whose password is given. */
    private synchronized String bindBySnsId(StandInServer.Request request) {
        String snsId = request.param("snsId");
        String userId = request.param("userId");
        if (snsId.isEmpty() || !passwords.containsKey(userId) || !passwords.get(userId).equals(request.param("passwd"))) {
            return answer(FAILED, "unknown user or wrong password", null);
        }
        String owner = snsUsers.get(snsId);
        if (owner != null && !owner.equals(userId)) {
            return answer(BOUND_TO_OTHER, "sns id is bound to another user", null);
        }
        snsUsers.put(snsId, userId);
        Map<String, Object> result = new HashMap<>();
        result.put("userId", Long.parseLong(userId));
        result.put("snsId", snsId);
        return answer(OK, "ok", result);
    }

    private synchronized String unbind(StandInServer.Request request) {
        String snsId = request.param("snsId");
        if (!request.param("userId").equals(snsUsers.get(snsId))) {
            return answer(FAILED, "sns id is not bound to this user", null);
        }
        snsUsers.remove(snsId);
        return answer(OK, "ok", null);
    }

    /** The game's settings: here the ids it was asked for. */
    private String runtimeConfig(StandInServer.Request request) {
        Map<String, Object> config = new HashMap<>();
        for (String key : new String[]{"appId", "gameId", "clientId"}) {
            config.put(key, request.param(key));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("config", config);
        return answer(OK, "ok", result);
    }

    /** LoginBySnsId sends the sns id coded as AlriTraUtil.desEncodeString codes it; "" if it is not. */
    private static String desDecode(String coded) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("AlTrSdk8".getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(coded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private String newUser() {
        String userId = String.valueOf(++lastUserId);
        passwords.put(userId, UUID.randomUUID().toString().substring(0, 8));
        return userId;
    }

    private String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    private String boundTo(String userId) {
        return snsUsers.entrySet().stream().filter(e -> e.getValue().equals(userId))
                .map(Map.Entry::getKey).sorted().collect(Collectors.joining(","));
    }

    private String loginAnswer(String userId, String token) {
        Map<String, Object> result = new HashMap<>();
        result.put("userId", Long.parseLong(userId));
        result.put("token", token);
        result.put("userPwd", passwords.get(userId));
        return answer(OK, "ok", result);
    }

    private static String answer(int code, String info, Map<String, Object> fields) {
        Map<String, Object> result = new HashMap<>();
        if (fields != null) {
            result.putAll(fields);
        }
        result.put("code", code);
        result.put("info", info);
        return new Gson().toJson(Collections.singletonMap("result", result));
    }
}
