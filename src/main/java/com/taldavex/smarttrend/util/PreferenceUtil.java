/*
 * Reads and writes string settings in the app's default SharedPreferences. setString uses apply,
 * so the write is saved in the background and the call returns at once.
 */
package com.taldavex.smarttrend.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String settings kept in the default SharedPreferences.
 */
public class PreferenceUtil {

    private PreferenceUtil() {
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
