/*
 * Starts MainActivity against the local server and walks through its sections. It first runs the
 * main looper until the Google tab's daily trends page shows a "Kentucky Derby" row. It then
 * selects tabs one to three and checks that only the matching fragment fills the container. After
 * each step it checks that the toolbar menu stops being recreated. texts flattens a view tree into
 * one string so that a page can be searched for text.
 */
package com.taldavex.smarttrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavex.smarttrend.fragment.google.DailyTrends;
import com.taldavex.smarttrend.fragment.google.GoogleTabs;
import com.taldavex.smarttrend.fragment.instagram.InstagramGallery;
import com.taldavex.smarttrend.fragment.twitter.TwitterTrends;
import com.taldavex.smarttrend.fragment.youtube.YouTubeTab;

import org.junit.Test;

import java.time.Duration;

public class MainActivityTest extends ServerTest {

    /**
     * The launcher opens on Google's daily trends (US for the en_US default), then each tab shows its section;
     * the options menu of each settles.
     */
    @Test
    public void launcherShowsDailyTrendsThenEachSection() throws Exception {
        MainActivity activity = startMain().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        GoogleTabs google = (GoogleTabs) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil("daily trends", () -> {
            for (Fragment page : google.getChildFragmentManager().getFragments()) {
                // texts ends each TextView's text with "|", so this only matches a view whose text
                // ends with that name.
                if (page instanceof DailyTrends && texts(page.getView()).contains("Kentucky Derby|")) {
                    return true;
                }
            }
            return false;
        });
        assertMenuKept(activity);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        Class<?>[] sections = {TwitterTrends.class, YouTubeTab.class, InstagramGallery.class};
        for (int i = 0; i < sections.length; i++) {
            // Tab 0 is the Google section, which is already shown, so section i is reached through
            // tab i + 1.
            tabs.getTabAt(i + 1).select();
            // idleFor moves the clock forward, which the paused choreographer set up by startMain
            // needs before it runs frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(sections[i].isInstance(shown));
            // Only the shown section is attached
            assertEquals(1, container.getChildCount());
            assertSame(shown.getView(), container.getChildAt(0));
            assertMenuKept(activity);
        }
    }

    /** The menu settles (the same item half a second later) instead of being rebuilt on every frame. */
    private static void assertMenuKept(MainActivity activity) throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        waitUntil("the menu to settle", () -> {
            MenuItem search = menu.findItem(R.id.action_search);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A null item means the menu has no search action yet, so the wait goes on.
            return search != null && search == menu.findItem(R.id.action_search);
        });
    }

    /** Texts of the visible TextViews under view, each followed by "|". */
    static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        }
        // A group that is not visible is skipped with all its children, even the visible ones.
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
