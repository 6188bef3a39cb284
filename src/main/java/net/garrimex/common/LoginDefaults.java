package net.garrimex.common;

/**
 * Default user id of a login config, until one is set.
 */
public class LoginDefaults {
    public static String userId = "";
}
