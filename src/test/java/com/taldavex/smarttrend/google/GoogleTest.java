/*
 * Shared helpers for the Google screen tests. They find fragments at any depth of the fragment
 * tree, read and tap rows of a RecyclerView, and drive the more menu and the Share action through
 * Robolectric shadows. The Callable helpers build conditions for waitUntil, which the tests poll
 * until the server's answers are bound. row and tap scroll first and wait for layout, so callers
 * may ask for positions that are off screen.
 */
package com.taldavex.smarttrend.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.ServerTest;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.api.twitter.TwitterAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Ways into the Google screens shared by this package's tests.
 */
abstract class GoogleTest extends ServerTest {

    /** A recent story's screen, as RecentTrends opens it. */
    static RelatingNewsTab openStory(String storyId, String title) {
        // The type extra carries the value of NewsType.RECENT, and storyId and title name the
        // story to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatingNewsTab.class)
                .putExtra("type", RelatingNewsTab.NewsType.RECENT.getValue())
                .putExtra("storyId", storyId).putExtra("title", title);
        return Robolectric.buildActivity(RelatingNewsTab.class, intent).setup().get();
    }

    /** The first fragment of the type anywhere in the activity, once its view is made. */
    static <T extends Fragment> T fragment(final FragmentActivity activity, final Class<T> type) throws Exception {
        // Polls until a match is attached and has a view, then looks it up again with the same
        // walk order.
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                T f = find(activity.getSupportFragmentManager(), type);
                return f != null && f.getView() != null;
            }
        });
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Pre-order depth-first walk: each fragment is checked before its children, and its whole
     * subtree before the next sibling. Returns null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler);
    }

    /**
     * Exact match, not a minimum: a list holding more than n items keeps the condition false.
     */
    static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both make the condition false.
     */
    static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The laid-out row at the position, scrolled into view. */
    static View row(final RecyclerView list, final int position) throws Exception {
        // scrollToPosition only requests a layout, so the code waits until the row has a view and
        // no layout is pending before returning it.
        list.scrollToPosition(position);
        waitUntil("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLayoutManager().findViewByPosition(position) != null && !list.isLayoutRequested();
            }
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A single tap on the row, as the lists' touch listeners expect it. */
    static void tap(RecyclerView list, int position) throws Exception {
        View child = row(list, position);
        // getLeft and getTop are in the list's coordinates, so a row at top 200 with height 100 is
        // tapped at y 250.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms later at the same point make one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Signed in to Twitter with the local server's test token. */
    static void signIn() {
        // Stores STUB_TOKEN through TwitterAPI, so screens built afterwards treat the user as
        // signed in to Twitter.
        TwitterAPI.storeAccessToken(RuntimeEnvironment.getApplication(), STUB_TOKEN);
    }

    /** Picks a country in the "more" menu's dialog. */
    static void pickCountry(Activity activity, int which) {
        // The picked position is passed as both the position and the id of the list item click.
        shadowOf(activity).clickMenuItem(R.id.moreOption);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** The text the toolbar's Share action sends. */
    static String shareText(Activity activity) {
        // The Share action starts a chooser, which is taken off the started-activity queue; the
        // text is read from the ACTION_SEND intent it wraps.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Advances the main looper by 100 ms, running whatever is posted within that window.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
