package com.taldavex.smarttrend;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Launch count and "show the rate prompt" flag, kept in SharedPreferences.
 */
public class RateSettings {

    private static final String PREF_NAME = "rate_settings";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_SHOW_STATUS = "show_status";

    private RateSettings() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds one launch and returns the new count.
     */
    public static int countLaunch(Context context) {
        int count = getPreferences(context).getInt(KEY_LAUNCH_COUNT, 0) + 1;
        getPreferences(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
        return count;
    }

    public static void clearLaunchCount(Context context) {
        getPreferences(context).edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
    }

    /**
     * True (the default) while the rate prompt may be shown.
     */
    public static boolean isShowStatus(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_STATUS, true);
    }

    public static void setShowStatus(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_STATUS, show).apply();
    }
}
