package net.garrimex.config;

/**
 * Per-user settings carried by a LoginConfig.
 */
public class UserConfig {
}
