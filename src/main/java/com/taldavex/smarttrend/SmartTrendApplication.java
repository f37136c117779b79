package com.taldavex.smarttrend;

import android.app.Application;
import android.preference.PreferenceManager;

import com.taldavex.smarttrend.model.instagram.Media;

/**
 * Holds the app-wide Instagram media cache and answers whether ad removal was purchased.
 */
public class SmartTrendApplication extends Application {

    /**
     * Preference key of the stored purchase state.
     */
    private static final String KEY_PURCHASED = "purchased";

    /**
     * Popular media loaded so far, shared by the gallery and the detail pager. Null until the
     * first successful load.
     */
    private Media media;

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Stored purchase state of the ad removal. False (ads shown) unless it has been stored as true.
     */
    public boolean isPurchased() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_PURCHASED, false);
    }
}
