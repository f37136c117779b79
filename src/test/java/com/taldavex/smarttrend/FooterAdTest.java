/*
 * Checks the footer ad on the tweet list screen. Opened while unpaid, the ad view is visible with
 * one child. After the purchased flag is written to the default preferences, a newly opened screen
 * hides it. Each check builds a fresh TabTweetList on the local server, with the stub account and
 * a sample trend.
 */
package com.taldavex.smarttrend;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.taldavex.smarttrend.activity.twitter.TabTweetList;
import com.taldavex.smarttrend.model.twitter.trends.place.Trend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FooterAdTest extends ServerTest {

    /** The footer ad is shown while unpaid and hidden once the purchase state says paid. */
    @Test
    public void footerAdShownUnlessPurchased() {
        ViewGroup ad = (ViewGroup) openTweets().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());

        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the second activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purchased", true).commit();
        assertEquals(View.GONE, openTweets().findViewById(R.id.adView).getVisibility());
    }

    private TabTweetList openTweets() {
        Trend trend = new Trend();
        trend.setName("#GW");
        trend.setQuery("%23GW");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabTweetList.class)
                .putExtra(TabTweetList.INTENT_KEY_ACCESS_TOKEN, STUB_TOKEN)
                .putExtra(TabTweetList.INTENT_KEY_TREND, trend);
        return Robolectric.buildActivity(TabTweetList.class, intent).setup().get();
    }
}
