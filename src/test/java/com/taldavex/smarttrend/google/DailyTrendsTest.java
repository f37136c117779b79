/*
 * Checks the Google daily trends list in MainActivity and the related news screen that a daily row
 * opens, using the GoogleTest helpers against the local server. Rows are read by view id. The rank
 * shows either as a medal image or as rank text, and the first row of each day carries a date
 * line.
 */
package com.taldavex.smarttrend.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.taldavex.smarttrend.MainActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.activity.google.RelatingNews;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.fragment.google.DailyTrends;
import com.taldavex.smarttrend.fragment.google.RelatingImages;
import com.taldavex.smarttrend.fragment.twitter.TweetList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Tests without a locale qualifier get the US list, while ja-rJP makes Japan the default country.
 */
public class DailyTrendsTest extends GoogleTest {

    /** The ja_JP default country, ranked rows with medals and a date line per day; retry after a failure. */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void dailyTrendsOfTheDefaultCountryWithRetry() throws Exception {
        // Failing from the start makes the first fetch show retry, so the list can only load
        // through the retry click.
        SERVER.setFailing(true);
        DailyTrends daily = fragment(startMain().get(), DailyTrends.class);
        View retry = daily.getView().findViewById(R.id.retry_button);
        waitUntil("retry button", visible(retry));
        SERVER.setFailing(false);
        retry.performClick();
        RecyclerView list = list(daily);
        waitUntil("Japan's 7 trends", count(list, 7));

        View first = row(list, 0);
        assertEquals("ゴールデンウィーク", text(first, R.id.title));
        assertEquals("ゴールデンウィーク, GW, 渋滞", text(first, R.id.keyword));
        assertEquals("NHK", text(first, R.id.source));
        assertEquals("2016年05月02 月曜日", text(first, R.id.date));
        assertEquals(R.drawable.award_first, medal(first));
        ImageView picture = (ImageView) first.findViewById(R.id.image);
        waitUntil("picture", () -> picture.getDrawable() != null);

        // The fourth row of the same day shows rank text 4 with no medal and no date line.
        View fourth = row(list, 3);
        assertEquals("大谷翔平", text(fourth, R.id.title));
        assertEquals("4", text(fourth, R.id.rank));
        assertTrue(shown(fourth, R.id.rank));
        assertFalse(shown(fourth, R.id.awardImage));
        assertFalse(shown(fourth, R.id.date));

        // Ranks restart each day. Row 4 opens 1 May with award_first again and rows 5 and 6 take
        // second and third, so Japan's 7 rows split into 4 for 2 May and 3 for 1 May.
        View nextDay = row(list, 4);
        assertEquals(R.drawable.award_first, medal(nextDay));
        assertEquals("2016年05月01 日曜日", text(nextDay, R.id.date));
        assertEquals(R.drawable.award_second, medal(row(list, 5)));
        assertEquals(R.drawable.award_third, medal(row(list, 6)));
    }

    /** The country picker saves the pick and refetches the list for it, also while another is loading. */
    @Test
    public void countryPickerSavesAndRefetches() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView list = list(fragment(main, DailyTrends.class));
        waitUntil("US trends", count(list, 6));
        assertEquals("Kentucky Derby", text(row(list, 0), R.id.title));

        pickCountry(main, 0);
        // Choice 0 saves the country code p4 under daily_trend_country, and the list must then
        // hold Japan's 7 trends.
        assertEquals("p4", PreferenceManager.getDefaultSharedPreferences(main).getString("daily_trend_country", null));
        waitUntil("Japan's trends", count(list, 7));
        assertEquals("ゴールデンウィーク", text(row(list, 0), R.id.title));

        // With the server held, choice 1 and then choice 0 are picked while the first may still be
        // loading; the list must end on Japan's trends from the last pick.
        SERVER.hold();
        pickCountry(main, 1);
        pickCountry(main, 0);
        SERVER.release();
        waitUntil("Japan's trends again", count(list, 7));
    }

    /**
     * A daily row opens its news (with og:image; a card opens its page, titled without tags), its images,
     * Tweets only when signed in, and shares "title link"; the tabs load again after a rotation.
     */
    @Test
    public void dailyRowOpensItsNewsImagesAndTweets() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView list = list(fragment(main, DailyTrends.class));
        waitUntil("US trends", count(list, 6));
        // Tapping a daily row starts RelatingNewsTab, which has two tabs while signed out.
        tap(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RelatingNewsTab tab = Robolectric.buildActivity(RelatingNewsTab.class, intent).setup().get();
        assertEquals(2, ((TabLayout) tab.findViewById(R.id.tabs)).getTabCount());

        RecyclerView news = list(fragment(tab, RelatingNews.class));
        waitUntil("news", count(news, 1));
        View card = row(news, 0);
        assertEquals("Kentucky Derby: Nyquist wins", text(card, R.id.title));
        assertEquals("The unbeaten colt took the roses", text(card, R.id.snippet));
        assertEquals("ESPN", text(card, R.id.source));
        ImageView image = (ImageView) card.findViewById(R.id.image);
        waitUntil("og:image", () -> image.getDrawable() != null);
        tap(news, 0);
        SmartWebView web = Robolectric.buildActivity(SmartWebView.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        assertEquals("Kentucky Derby: Nyquist wins", web.getSupportActionBar().getTitle());
        idle(); // the menu is built on a frame
        // The web page shares its title, a space and the article's URL on the local server.
        assertEquals("Kentucky Derby: Nyquist wins " + SERVER.baseUrl() + "/article/a8", shareText(web));
        waitUntil("images of Kentucky Derby", count(list(fragment(tab, RelatingImages.class)), 1));

        // The tab screen shares the trend's title, a space and its trends page link on the local
        // server.
        assertEquals("Kentucky Derby " + SERVER.baseUrl() + "/trends/hottrends?pn=p1#a=20160502-Kentucky+Derby",
                shareText(tab));

        // Signing in before the screen is built gives it a third tab, TWEETS, and after the
        // rotation each of the three lists must load again.
        signIn();
        tab = rotate(Robolectric.buildActivity(RelatingNewsTab.class, intent).setup()).get();
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("TWEETS", tabs.getTabAt(2).getText().toString());
        waitUntil("news", count(list(fragment(tab, RelatingNews.class)), 1));
        waitUntil("images", count(list(fragment(tab, RelatingImages.class)), 1));
        waitUntil("tweets", count(list(fragment(tab, TweetList.class)), 1));
    }

    /**
     * Asserts the rank text is hidden and returns the resource id the award image was created
     * from, for comparison with R.drawable ids.
     */
    private static int medal(View row) {
        assertFalse(shown(row, R.id.rank));
        return shadowOf(((ImageView) row.findViewById(R.id.awardImage)).getDrawable()).getCreatedFromResId();
    }
}
