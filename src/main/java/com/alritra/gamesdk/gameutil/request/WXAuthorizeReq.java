package com.alritra.gamesdk.gameutil.request;

/**
 * Request for WeChat authorization; this overseas build does not support WeChat.
 */
public class WXAuthorizeReq {
}
