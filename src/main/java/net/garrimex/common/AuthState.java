package net.garrimex.common;

/**
 * The signed-in user's token for the help desk server; null or empty while signed out.
 */
public class AuthState {
    public static String accessToken;
}
