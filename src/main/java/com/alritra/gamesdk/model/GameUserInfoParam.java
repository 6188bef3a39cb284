package com.alritra.gamesdk.model;

/**
 * Game-side user info a game hands to SDKAPI.setGameUserInfo; SDKWrapper keeps it.
 */
public class GameUserInfoParam {
}
