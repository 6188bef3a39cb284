package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK registry: keyed lookup plus the list of every distinct SDK registered, in order.
 * One SDK may be registered under several keys and is then listed once.
 */
public class SDKs<T> {

    private final HashMap<String, T> sdkMap = new HashMap<>();
    private final List<T> sdkList = new ArrayList<>();

    public void regist(String key, T sdk) {
        sdkMap.put(key, sdk);
        regist(sdk);
    }

    public void regist(T sdk) {
        if (!sdkList.contains(sdk)) {
            sdkList.add(sdk);
        }
    }

    public T getSDK(String key) {
        return sdkMap.get(key);
    }

    public List<T> getAll() {
        return sdkList;
    }
}
