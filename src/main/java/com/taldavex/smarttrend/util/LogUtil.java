package com.taldavex.smarttrend.util;

import android.util.Log;

/**
 * Logging helper. The tag is the caller's class name without its package.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void debug(Class<?> clazz, String message) {
        Log.d(tag(clazz), String.valueOf(message));
    }

    public static void warn(Class<?> clazz, String message) {
        Log.w(tag(clazz), String.valueOf(message));
    }

    public static void error(Class<?> clazz, String message) {
        Log.e(tag(clazz), String.valueOf(message));
    }

    /**
     * getSimpleName() is empty for anonymous classes, so the binary name is cut instead
     * (e.g. "InstagramGallery$1").
     */
    private static String tag(Class<?> clazz) {
        String name = clazz.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
