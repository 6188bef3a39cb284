package net.garrimex.common;

/**
 * Full URLs of the help desk server, filled in from its settings when the help desk starts; unset,
 * no URL is left unsigned or unencrypted and no font is known.
 */
public class ApiPaths {
    /** Requests to these four URLs are neither signed nor encrypted. */
    public static String UNSIGNED_URL_FIRST;
    public static String UNSIGNED_URL_SECOND;
    public static String UNSIGNED_URL_THIRD;
    public static String UNSIGNED_URL_FOURTH;

    /** Requests to this URL are signed but not encrypted. */
    public static String SIGNED_PLAIN_URL;

    /** Where the custom font is downloaded from, and the file name it is stored under. */
    public static String FONT_URL;
    public static String FONT_NAME;
}
