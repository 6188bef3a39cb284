package com.alritra.gamesdk.api;

/**
 * Result of an ExtendAPI call: code 0 with the result, or an error code with its message.
 */
public interface ExtendCallBack<T> {
    void onResult(int resultCode, T obj, String errorMsg);
}
