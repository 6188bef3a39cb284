package net.garrimex.common;

import java.util.Locale;

/**
 * The help desk's settings for this app, filled in when the help desk starts.
 */
public class AppConfig {
    public static String appId;

    /** Secret of the app; only its digest goes into a request signature. */
    public static String appKey;

    /** When true, POST bodies go out as plain text and without the X-EV header. */
    public static boolean isEncryptionDisabled;

    /** Whether agent messages may be translated. */
    public static boolean isTranslatable;

    /** Language of the help desk's own texts; null follows the device. */
    public static Locale locale;
}
