/*
 * Opens a story, taps its first related article, and builds the web view activity from the intent
 * the tab started. It checks the action bar title, the URL the WebView last loaded on the local
 * server, and that the share text is the title, a space, then that URL.
 */
package com.taldavex.smarttrend.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.activity.google.RelatingStories;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmartWebViewTest extends GoogleTest {

    /** An article card opens the web view with its title as plain text and its page, and Share sends "title url". */
    @Test
    public void articleCardOpensItsPage() throws Exception {
        RelatingNewsTab tab = openStory("JP_s01", "熊本地震, 余震");
        RecyclerView articles = list(fragment(tab, RelatingStories.class));
        waitUntil("articles", count(articles, 3));
        tap(articles, 0);

        // Robolectric only records the started intent, so it is built into a real SmartWebView
        // here to inspect what that screen shows.
        SmartWebView web = Robolectric.buildActivity(SmartWebView.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        String page = SERVER.baseUrl() + "/article/a3";
        assertEquals("熊本地震 余震への警戒続く", web.getSupportActionBar().getTitle());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("熊本地震 余震への警戒続く " + page, shareText(web));
    }
}
