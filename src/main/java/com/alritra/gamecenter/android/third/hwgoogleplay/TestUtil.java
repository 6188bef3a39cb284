/*
 * Holds constant feature switches, each returning true, and a reader for Android system properties
 * that uses the getprop command.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestUtil {

    /**
     * Returns the first output line; if the command prints nothing, String.valueOf turns the null
     * line into the text "null", and an IOException gives "".
     */
    private static String readProp(String s) {
        String value = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + s);
            value = String.valueOf(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        } catch (IOException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    public static boolean enableConsume() {
        return true;
    }

    public static boolean enableNotifyServer() {
        return true;
    }

    public static boolean enableOriginalJson() {
        return true;
    }
}
