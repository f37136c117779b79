/*
 * Drives SearchActivity with new search intents, the way a singleTop activity receives them. A
 * blank query starts nothing and leaves the activity open. A real query starts SmartWebView with
 * the word as its title and a Google search URL with the word percent-encoded, then finishes the
 * activity and stores the word as a recent suggestion, which the test polls from the content
 * provider.
 */
package com.taldavex.smarttrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** A submitted word is kept as a recent suggestion and opens the web view on its search page; a blank one does nothing. */
    @Test
    public void searchWordIsSavedAndOpensWebView() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        // Runs the work that setup posted before any intent is sent.
        shadowOf(Looper.getMainLooper()).idle();

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "  "));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // What the search field sends to this singleTop activity (Robolectric gives it no searchable info)
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "東京 タワー"));

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("東京 タワー", web.getStringExtra("site_title"));
        // Each UTF-8 byte is escaped, and the space becomes %20, not +.
        assertEquals("http://www.google.co.jp/search?q=%E6%9D%B1%E4%BA%AC%20%E3%82%BF%E3%83%AF%E3%83%BC",
                web.getStringExtra("source_url"));
        assertTrue(activity.isFinishing());

        // Saved on a background thread
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, every 20 ms; if nothing arrives, the assertion below fails
        // on an empty list.
        while (suggestions(activity).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<String> expected = new ArrayList<>();
        expected.add("東京 タワー");
        assertEquals(expected, suggestions(activity));
    }

    private static List<String> suggestions(SearchActivity activity) {
        List<String> words = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://com.taldavex.smarttrend.MyContentProvider/suggestions"), null, null, null, null);
        while (cursor.moveToNext()) {
            // Reads the "query" column of each row, in the order the provider returns them.
            words.add(cursor.getString(cursor.getColumnIndex("query")));
        }
        cursor.close();
        return words;
    }
}
