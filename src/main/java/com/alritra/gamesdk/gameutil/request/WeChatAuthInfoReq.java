package com.alritra.gamesdk.gameutil.request;

/**
 * Request for WeChat account info; this overseas build does not support WeChat.
 */
public class WeChatAuthInfoReq {
}
