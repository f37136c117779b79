/*
 * Checks the Google recent trends tab and the story screen it opens, and tests HotTopics' JSON
 * parsing directly. The UI tests switch the Google tabs to index 1 with showRecentTab, then wait
 * on list counts from the local server. Japan gives 15 stories and the US gives 5, and Japan gains
 * 7 more when the list's end is reached. hotTopicsRanksAndRequiredKeys builds its JSON in code and
 * uses no server.
 */
package com.taldavex.smarttrend.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavex.smarttrend.MainActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.activity.google.RelatingStories;
import com.taldavex.smarttrend.api.googletrends.HotTopics;
import com.taldavex.smarttrend.api.googletrends.TrendingStory;
import com.taldavex.smarttrend.fragment.google.GoogleTabs;
import com.taldavex.smarttrend.fragment.google.RecentTrends;
import com.taldavex.smarttrend.fragment.google.RelatingImages;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class RecentTrendsTest extends GoogleTest {

    /** The ja_JP default country's date and first 15 ranked stories, after a retry. */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void recentTrendsOfTheDefaultCountryWithRetry() throws Exception {
        // Failing from the start makes the first fetch show retry, so the stories can only load
        // through the retry click.
        SERVER.setFailing(true);
        RecentTrends recent = fragment(showRecentTab(startMain().get()), RecentTrends.class);
        View retry = recent.getView().findViewById(R.id.retry_button);
        waitUntil("retry button", visible(retry));
        SERVER.setFailing(false);
        retry.performClick();
        RecyclerView list = list(recent);
        waitUntil("15 stories", count(list, 15));

        assertEquals("May 2, 2016", ((TextView) recent.getView().findViewById(R.id.dateText)).getText().toString());
        View first = row(list, 0);
        assertEquals("熊本地震, 余震", text(first, R.id.title));
        assertEquals("毎日新聞", text(first, R.id.source));
        // The first row shows a medal and no rank text, while the fourth shows rank text 4.
        assertTrue(shown(first, R.id.awardImage));
        assertFalse(shown(first, R.id.rank));
        ImageView image = (ImageView) first.findViewById(R.id.image);
        waitUntil("story image", () -> image.getDrawable() != null);
        View fourth = row(list, 3);
        assertEquals("4", text(fourth, R.id.rank));
        assertTrue(shown(fourth, R.id.rank));
        assertEquals("イチロー, マーリンズ", text(row(list, 14), R.id.title));
    }

    /** The saved country; the list's end fetches the next stories by id, ranked 16 on. */
    @Test
    public void listEndAppendsTheNextStories() throws Exception {
        // Saving JP before MainActivity starts makes the tab load Japan's stories without a locale
        // qualifier; commit writes the value before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("recent_trend_country", "JP").commit();
        RecyclerView list = list(fragment(showRecentTab(startMain().get()), RecentTrends.class));
        waitUntil("15 stories", count(list, 15));
        // Scrolling to the last of the 15 rows reaches the list's end, which fetches 7 more
        // stories ranked 16 to 22.
        row(list, 14);
        waitUntil("22 stories", count(list, 22));
        View sixteenth = row(list, 15);
        assertEquals("16", text(sixteenth, R.id.rank));
        assertEquals("錦織圭, マドリード", text(sixteenth, R.id.title));
        assertEquals("22", text(row(list, 21), R.id.rank));
    }

    /** The recent country picker saves the pick and refetches, also while another is loading. */
    @Test
    public void countryPickerSavesAndRefetches() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView list = list(fragment(showRecentTab(main), RecentTrends.class));
        waitUntil("US stories", count(list, 5));

        pickCountry(main, 0);
        // Choice 0 saves JP under recent_trend_country, and the list must then hold Japan's 15
        // stories.
        assertEquals("JP", PreferenceManager.getDefaultSharedPreferences(main).getString("recent_trend_country", null));
        waitUntil("Japan's stories", count(list, 15));
        assertEquals("熊本地震, 余震", text(row(list, 0), R.id.title));

        // With the server held, choice 1 and then choice 0 are picked while the first may still be
        // loading; the list must end on Japan's stories from the last pick.
        SERVER.hold();
        pickCountry(main, 1);
        pickCountry(main, 0);
        SERVER.release();
        waitUntil("Japan's stories again", count(list, 15));
    }

    /** A story opens its related articles (again after a rotation), images of its names, Tweets when signed in, and shares its title. */
    @Test
    public void storyOpensItsArticlesImagesAndTweets() throws Exception {
        MainActivity main = startMain().get();
        // Signed in before the tap, so the story screen gets a third tab for Tweets.
        signIn();
        RecyclerView list = list(fragment(showRecentTab(main), RecentTrends.class));
        waitUntil("US stories", count(list, 5));
        tap(list, 0);
        RelatingNewsTab tab = rotate(Robolectric.buildActivity(RelatingNewsTab.class,
                shadowOf(main).getNextStartedActivity()).setup()).get();
        assertEquals(3, ((TabLayout) tab.findViewById(R.id.tabs)).getTabCount());
        // The action bar shows the story title passed in the intent, its names joined by ", ".
        assertEquals("Met Gala, Beyonce", tab.getSupportActionBar().getTitle());

        RecyclerView articles = list(fragment(tab, RelatingStories.class));
        waitUntil("articles", count(articles, 2));
        View card = row(articles, 0);
        assertEquals("2 hours ago", text(card, R.id.time));
        assertEquals("Met Gala 2016 red carpet", text(card, R.id.title));
        assertEquals("Vogue", text(card, R.id.source));
        ImageView image = (ImageView) card.findViewById(R.id.image);
        waitUntil("article image", () -> image.getDrawable() != null);

        RelatingImages images = fragment(tab, RelatingImages.class);
        // The keyword spinner lists the story's names in order, and images load for the first of
        // them.
        assertTrue(shown(images.getView(), R.id.keywordContainer));
        Spinner keywords = (Spinner) images.getView().findViewById(R.id.keywordSpinner);
        assertEquals(Arrays.asList("Met Gala", "Beyonce"),
                Arrays.asList(keywords.getItemAtPosition(0), keywords.getItemAtPosition(1)));
        waitUntil("images of Met Gala", count(list(images), 1));

        // The story screen shares its title alone, without a link.
        assertEquals("Met Gala, Beyonce", shareText(tab));
    }

    /** A story's branches: a story without articles shows the empty view; a failed fetch shows retry, which refetches. */
    @Test
    public void relatedArticlesEmptyViewAndRetry() throws Exception {
        // Story US_s03 has no articles on the local server, so the empty view shows instead of
        // rows.
        View empty = fragment(openStory("US_s03", "Star Wars, May the 4th"), RelatingStories.class)
                .getView().findViewById(R.id.emptyView);
        waitUntil("empty view", visible(empty));

        // Only JP_s01's first fetch fails; the retry click after the server recovers must load its
        // 3 articles and keep the empty view hidden.
        SERVER.setFailing(true);
        RelatingStories stories = fragment(openStory("JP_s01", "熊本地震, 余震"), RelatingStories.class);
        View retry = stories.getView().findViewById(R.id.retry_button);
        waitUntil("retry button", visible(retry));
        SERVER.setFailing(false);
        retry.performClick();
        waitUntil("3 articles", count(list(stories), 3));
        assertFalse(shown(stories.getView(), R.id.emptyView));
    }

    /** HotTopics: at most 15 first stories ranked 1-15, added ones from 16 on; ids and story id/title required. */
    @Test
    public void hotTopicsRanksAndRequiredKeys() throws Exception {
        // Builds 16 ids, s1 to s16, and 16 matching stories titled T1 to T16; the comma goes
        // before every item but the first, so the second story is {"id":"s2","title":"T2"}.
        StringBuilder ids = new StringBuilder();
        StringBuilder stories = new StringBuilder();
        for (int i = 1; i <= 16; i++) {
            ids.append(i > 1 ? "," : "").append("\"s").append(i).append('"');
            stories.append(i > 1 ? "," : "").append("{\"id\":\"s").append(i).append("\",\"title\":\"T").append(i).append("\"}");
        }
        HotTopics topics = new HotTopics(new JSONObject("{\"trendingStoryIds\":[" + ids + "],"
                + "\"storySummaries\":{\"trendingStories\":[" + stories + "]}}"));
        // Without a date key getDate gives "". All 16 ids are kept, but only 15 stories are, and a
        // story without an image gets an empty image URL.
        assertEquals("", topics.getDate());
        assertEquals(16, topics.getIds().size());
        assertEquals(15, topics.getTrendingStories().size());
        assertEquals("", topics.getTrendingStories().get(0).getImage().getImgUrl());

        TrendingStory more = new TrendingStory(new JSONObject("{\"id\":\"s16\",\"title\":\"T16\",\"image\":{\"imgUrl\":\"//h/a.png\"}}"));
        topics.addAllTopics(Arrays.asList(more));
        assertEquals(16, more.getRank());
        assertFalse(more.isGold());
        assertTrue(topics.getTrendingStories().get(0).isGold());
        assertEquals("http://h/a.png", more.getImage().getImgUrl());

        // The first JSON lacks trendingStoryIds and the second has a story without a title; each
        // must throw JSONException.
        for (String broken : new String[] {"{\"storySummaries\":{\"trendingStories\":[]}}",
                "{\"trendingStoryIds\":[],\"storySummaries\":{\"trendingStories\":[{\"id\":\"s1\"}]}}"}) {
            try {
                new HotTopics(new JSONObject(broken));
                fail(broken);
            } catch (JSONException expected) {
                // required key missing
            }
        }
    }

    /**
     * Selects tab 1 of the Google section, the recent list, and idles so the tab change runs
     * before callers look for RecentTrends.
     */
    private static MainActivity showRecentTab(MainActivity main) throws Exception {
        GoogleTabs google = fragment(main, GoogleTabs.class);
        ((TabLayout) google.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        return main;
    }
}
