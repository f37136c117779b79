/*
 * Drives the YouTube section, the third tab of MainActivity, against the local test server and
 * checks its two pages: the popular playlist and the recent hot videos. Each test first calls
 * openYouTube, which sets the activity and section fields that every helper below reads, and then
 * polls with waitUntil until the expected rows are bound. A row is compared as the pipe-joined
 * text of its visible TextViews, built by texts, so hidden or empty views drop out of the string.
 * Taps and menu picks go through Robolectric shadows, and the intents they start are read back
 * from the activity's shadow.
 */
package com.taldavex.smarttrend.fragment.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavex.smarttrend.MainActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.ServerTest;
import com.taldavex.smarttrend.activity.youtube.VideoPopUpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The YouTube section from MainActivity (en_US: the US channel and region) on the local server. */
@Config(qualifiers = "w360dp-h960dp")
public class YouTubeTest extends ServerTest {

    /**
     * Set by openYouTube and read by the menu, page, list and choose helpers, so they stay null
     * until it has run.
     */
    private MainActivity activity;
    private YouTubeTab section;

    /**
     * Tab index 2 is the YouTube section, and the wait for two child fragments makes sure both
     * pages exist before page() searches them.
     */
    private void openYouTube() throws Exception {
        activity = startMain().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Runs the main looper for 100 ms so the tab switch has committed before findFragmentById
        // reads the container.
        idle();
        section = (YouTubeTab) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // page() throws when a page is absent, so nothing may look a page up before both child
        // fragments are attached.
        waitUntil("both pages", () -> section.getChildFragmentManager().getFragments().size() == 2);
    }

    /**
     * The default channel's playlist as ranked rows (medals for 1-3, thumbnails); the channel picker saves and
     * reloads, also while another channel is loading.
     */
    @Test
    public void popularShowsChannelPlaylistAndPickerReloads() throws Exception {
        openYouTube();
        RecyclerView list = list(YouTubePopular.class);
        // waitForRows also needs the last row to have a view, so it checks more than the item
        // count before rows are read.
        waitForRows(list, 4, "Kentucky Derby 2016 full race|");
        // Rows 0 to 2 carry no leading rank in their strings while row 3 starts with "4|": the top
        // three show a medal image instead of rank text, as assertMedals checks.
        assertEquals("Met Gala 2016 red carpet|", row(list, 1));
        assertEquals("4|NBA Playoffs highlights|", row(list, 3));
        assertMedals(list);

        pickInMoreMenu(0);
        // Choice 0 saves the channel key UCpopularJP, and the list must then switch to that
        // channel's playlist.
        assertEquals("UCpopularJP", PreferenceManager.getDefaultSharedPreferences(activity).getString("channel_key", null));
        waitForRows(list, 4, "ゴールデンウィーク 渋滞情報|");
        // The channel shown already: nothing is cleared or loaded
        pickInMoreMenu(0);
        assertEquals(4, list.getAdapter().getItemCount());

        // With the server held, choice 1 and then choice 0 are picked while the first may still be
        // loading; after release the list must end on the rows of the last pick, not those of the
        // earlier request.
        SERVER.hold();
        pickInMoreMenu(1);
        pickInMoreMenu(0);
        SERVER.release();
        waitForRows(list, 4, "ゴールデンウィーク 渋滞情報|");
    }

    /**
     * The default region's hot videos as ranked rows (length, today's views, channel); the region picker saves and
     * reloads, also while another region is loading.
     */
    @Test
    public void recentShowsRegionHotVideosAndPickerReloads() throws Exception {
        openYouTube();
        ((TabLayout) section.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = list(YouTubeRecent.class);
        // Recent rows add the video length, today's view count and the channel name after the
        // title, in that order.
        waitForRows(list, 3, "Nyquist wins the Kentucky Derby|3:45|1,023,400 views today|ESPN|");
        assertEquals("May the 4th trailer|2:30|600,000 views today|Star Wars|", row(list, 2));
        assertMedals(list);

        pickInMoreMenu(0);
        // The region picker stores its choice under region_key, "JP" for choice 0.
        assertEquals("JP", PreferenceManager.getDefaultSharedPreferences(activity).getString("region_key", null));
        waitForRows(list, 3, "ゴールデンウィーク 渋滞 空撮|2:15|523,410 views today|NHK|");

        SERVER.hold();
        pickInMoreMenu(1);
        pickInMoreMenu(0);
        SERVER.release();
        waitForRows(list, 3, "ゴールデンウィーク 渋滞 空撮|2:15|523,410 views today|NHK|");
    }

    /** A failing server gives each list a retry button, which loads it once the server answers. */
    @Test
    public void failedListsRetry() throws Exception {
        // Set before openYouTube so the first load of both pages fails.
        SERVER.setFailing(true);
        openYouTube();
        final View popular = page(YouTubePopular.class).getView();
        final View recent = page(YouTubeRecent.class).getView();
        waitUntil("retry buttons", () -> popular.findViewById(R.id.retry_button).isShown()
                && recent.findViewById(R.id.retry_button).isShown());
        // A failed load must hide the progress bar as well as show the retry button.
        assertEquals(View.GONE, popular.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, recent.findViewById(R.id.progressBar).getVisibility());

        SERVER.setFailing(false);
        // Both retries are clicked only after the server answers again, so each page's second
        // request succeeds.
        popular.findViewById(R.id.retry_button).performClick();
        recent.findViewById(R.id.retry_button).performClick();
        waitForRows(list(YouTubePopular.class), 4, "Kentucky Derby 2016 full race|");
        waitForRows(list(YouTubeRecent.class), 3, "Nyquist wins the Kentucky Derby|3:45|1,023,400 views today|ESPN|");
        assertEquals(View.GONE, popular.findViewById(R.id.retry_button).getVisibility());
    }

    /** A row's dialog plays the video in the pop-up player (close finishes it) or shares its URL, in both lists. */
    @Test
    public void rowDialogPlaysOrShares() throws Exception {
        openYouTube();
        RecyclerView popular = list(YouTubePopular.class);
        RecyclerView recent = list(YouTubeRecent.class);
        waitForRows(popular, 4, "Kentucky Derby 2016 full race|");
        waitForRows(recent, 3, "Nyquist wins the Kentucky Derby|3:45|1,023,400 views today|ESPN|");

        // Row 1 with action 0 plays: the returned intent starts VideoPopUpDialog, which is built
        // here to check the title and the video id shown in playerView.
        Intent play = choose(popular, 1, 0);
        VideoPopUpDialog player = Robolectric.buildActivity(VideoPopUpDialog.class, play).setup().get();
        assertEquals("Met Gala 2016 red carpet", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("usPopular02|", texts(player.findViewById(R.id.playerView)));
        player.findViewById(R.id.closeButton).performClick();
        assertTrue(player.isFinishing());
        // The close button finishes the player without setting a result, so the code is
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());

        assertShared(choose(popular, 1, 1), "Met Gala 2016 red carpet", "http://m.youtube.com/watch?v=usPopular02\n");

        play = choose(recent, 0, 0);
        assertEquals("usHotVideo1", play.getStringExtra(VideoPopUpDialog.INTENT_VIDEO_ID_KEY));
        assertEquals("Nyquist wins the Kentucky Derby", play.getStringExtra(VideoPopUpDialog.INTENT_VIDEO_TITLE_KEY));
        assertShared(choose(recent, 0, 1), "Nyquist wins the Kentucky Derby", "https://www.youtube.com/watch?v=usHotVideo1\n");
    }

    /**
     * Share actions start a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; this unwraps
     * it and checks its subject and text.
     */
    private static void assertShared(Intent chooser, String subject, String text) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the row, picks the action in its dialog and returns the activity started. */
    private Intent choose(RecyclerView list, int row, int action) {
        // getX and getY are relative to the RecyclerView, so the tap lands at the row's centre in
        // the coordinates the list's touch handling uses.
        View child = list.getLayoutManager().findViewByPosition(row);
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point make one tap; both events share now as
        // their down time.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The action dialog is the latest one shown. Its ListView is found by walking the decor
        // view and must offer exactly two actions.
        ListView actions = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, actions.getAdapter().getCount());
        actions.performItemClick(null, action, action);
        // getNextStartedActivity removes the intent from the queue, so each call reads only what
        // its own tap started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the shared "more" menu and picks the choice at position which. */
    private void pickInMoreMenu(int which) {
        // clickMenuItem invokes the activity's handler for the more item, and the dialog it opens
        // is taken as the latest one.
        shadowOf(activity).clickMenuItem(R.id.moreOption);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pick is passed as both the position and the id of the clicked item.
        dialog.getListView().performItemClick(null, which, which);
    }

    /**
     * The first three rows must show award_first, award_second and award_third in that order, and
     * the first row's thumbnail must finish loading.
     */
    private void assertMedals(RecyclerView list) throws Exception {
        int[] medals = {R.drawable.award_first, R.drawable.award_second, R.drawable.award_third};
        for (int i = 0; i < medals.length; i++) {
            ImageView award = (ImageView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.awardImage);
            assertEquals(View.VISIBLE, award.getVisibility());
            assertEquals(medals[i], shadowOf(award.getDrawable()).getCreatedFromResId());
        }
        final ImageView thumbnail = (ImageView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumbnail);
        waitUntil("thumbnail", () -> thumbnail.getDrawable() != null);
    }

    /**
     * Polls until the adapter has exactly count items, row 0 reads first and the last row has a
     * view. Matching the first row is what tells a reloaded list from a stale one of the same
     * size.
     */
    private void waitForRows(final RecyclerView list, final int count, final String first) throws Exception {
        waitUntil(first, () -> list.getAdapter().getItemCount() == count && first.equals(row(list, 0))
                && list.getLayoutManager().findViewByPosition(count - 1) != null);
    }

    /**
     * Returns null when the position has no view, for example off screen, so the equals check in
     * waitForRows simply fails and keeps polling.
     */
    private static String row(RecyclerView list, int position) {
        View view = list.getLayoutManager().findViewByPosition(position);
        return view == null ? null : texts(view);
    }

    /**
     * Searches only the section's direct child fragments, and throws rather than returning null so
     * a missing page fails the test at once.
     */
    private Fragment page(Class<? extends Fragment> type) {
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return (RecyclerView) page(type).getView().findViewById(R.id.recycler);
    }

    /**
     * Advances the main looper by 100 ms, running whatever is posted within that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Depth-first search that returns the first ListView found, or null. A view that is neither a
     * ListView nor a ViewGroup ends its branch, because the loop condition is false.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Non-empty texts of the visible TextViews under view, each followed by "|". */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            b.append(((TextView) view).getText()).append('|');
        }
        // Children are visited only while the parent is visible, so a hidden container hides all
        // its texts. For example, a row with title "A", a GONE rank and an empty subtitle gives
        // "A|".
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }
}
