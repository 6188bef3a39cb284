/*
 * Collects the ID, real version and business version of each registered SDK identifier into a JSON
 * array. It encrypts that text with AlriTraUtil.desEncodeString and cuts it into pieces of random
 * length, each stored under a random unique key. The pieces and an encrypted list of the keys go
 * into the common parameters of SDKWrapper. injectCommonParams drives the flow through encode,
 * which uses generateUniqueRandomStrings and the class-wide Random.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKIdentifier;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK识别帮助类
 */
public class SDKIdentifierSDKs extends SDKs<SDKIdentifier> {
    /**
     * 单例对象
     */
    private static SDKIdentifierSDKs instance;

    /**
     * 获取单例对象
     *
     * @return SDKIdentifierSDKs
     */
    public static SDKIdentifierSDKs get() {
        // Creates the single instance on the first call; every later call returns that same
        // object.
        if (instance == null) {
            instance = new SDKIdentifierSDKs();
        }
        return instance;
    }

    /**
     * 取值范围长度
     */
    private static final int CHAR_STRING_LENGTH =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length();
    /**
     * 取值范围
     */
    private static final String CHAR_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * 随机数
     */
    private static final Random random = new Random();


    private SDKIdentifierSDKs() {
    }

    public void injectCommonParams() {
        List<SDKIdentifier> identifiers = getAll();
        // A null list injects nothing, while an empty list still encodes and injects "[]".
        if (identifiers == null) return;

        JSONArray array = new JSONArray();
        for (SDKIdentifier identifier : identifiers) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("n", identifier.getSdkID());
                jsonObject.put("rv", identifier.getSdkRealVersion());
                jsonObject.put("bv", identifier.getSdkBusinessVersion());
                array.put(jsonObject);
            } catch (JSONException e) {
                // An identifier whose fields fail to serialize is only logged and left out, so the
                // array can hold fewer entries than the list.
                SDKLog.e(e.getMessage());
            }
        }
        EncodeInfo info = encode(array.toString());
        SDKWrapper.getInstance().addCommonParams(info.kvs);
        // Under "sdk_if" goes the encrypted, comma-joined key list, which is the only record of
        // the order in which the ct_ pieces must be rejoined.
        SDKWrapper.getInstance().addCommonParams("sdk_if", info.keyTable);
    }

    private EncodeInfo encode(String text) {
        SDKLog.d("SDKIdentifierSDKs,encode input:" + text);
        // The text is encrypted before it is split, so every stored piece is a slice of the
        // encrypted text.
        text = AlriTraUtil.desEncodeString(text);
        //分割成不定长
        Random random = new Random();
        List<String> segments = new LinkedList<>();
        for (int i = 0; i < text.length(); ) {
            // Each piece is 20 to 49 characters, and the last takes whatever remains; for example,
            // 100 characters could split as 35, 42 and 23.
            int segmentLength = 20 + random.nextInt(30);
            int end = Math.min(text.length(), i + segmentLength);
            segments.add(text.substring(i, end));
            i = end;
        }
        // 生成不重复的唯一键
        List<String> keys = generateUniqueRandomStrings(segments.size());

        HashMap<String, String> hashMap = new HashMap<>(keys.size());
        for (int i = 0; i < segments.size(); i++) {
            hashMap.put("ct_"+keys.get(i), segments.get(i));
        }
        EncodeInfo encodeInfo = new EncodeInfo();
        // 用逗号拼接所有键，再加密
        encodeInfo.keyTable = String.join(",", keys);
        encodeInfo.keyTable = AlriTraUtil.desEncodeString(encodeInfo.keyTable);
        encodeInfo.kvs = hashMap;

        return encodeInfo;
    }

    class EncodeInfo {
        // keytable
        public String keyTable;
        // kv集合
        public HashMap<String, String> kvs;
    }

    /**
     * 生成随机字符串的方法
     */
    private static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The index runs from 0 to 61 and picks one letter or digit.
            int index = random.nextInt(CHAR_STRING_LENGTH);
            sb.append(CHAR_STRING.charAt(index));
        }
        return sb.toString();
    }

    /**
     * 生成指定数量的不重复的随机字符串
     */
    public static List<String> generateUniqueRandomStrings(int count) {
        List<String> uniqueStrings = new LinkedList<>();
        while (uniqueStrings.size() < count) {
            // Each key is 2 to 10 characters long, and the length is redrawn for each key.
            int length = 2 + random.nextInt(9);
            String randomString;
            do {
                randomString = generateRandomString(length);
            } while (uniqueStrings.contains(randomString));
            uniqueStrings.add(randomString);
        }
        return uniqueStrings;
    }
}
