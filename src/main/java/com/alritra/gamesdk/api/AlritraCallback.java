package com.alritra.gamesdk.api;

/**
 * One-shot result of an AlriTra facade call.
 */
public interface AlritraCallback {
    void onComplete(int code, String content);
}
