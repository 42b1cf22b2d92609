package com.pelnenix.util;

import android.util.Log;

/**
 * Logs through android.util.Log, prefixing each message with the method that logs it.
 */
public class CCLogger {
    /**
     * For example, error("Tag", "load", "no rows") logs "load: no rows" at error level under Tag.
     */
    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }
}
