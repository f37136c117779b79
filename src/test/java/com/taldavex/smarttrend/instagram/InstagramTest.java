/*
 * Exercises the Instagram tab of MainActivity against the local server, then checks
 * InstagramTrendParser on hand-built JSON. The UI tests share the activity controller in main and
 * the intent in opened, which openGallery and openPager set. cache() reads the post list kept on
 * the application object, and both the grid and the detail pager add to it; distinctLinks() counts
 * unique links there to prove each post was added once. Asynchronous work is awaited with
 * waitUntil or with idle(), which advances the main looper by 500 ms.
 */
package com.taldavex.smarttrend.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldavex.smarttrend.MainActivity;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.ServerTest;
import com.taldavex.smarttrend.SmartTrendApplication;
import com.taldavex.smarttrend.activity.instagram.MediaDetailPager;
import com.taldavex.smarttrend.model.instagram.Data;
import com.taldavex.smarttrend.model.instagram.VideoType;
import com.taldavex.smarttrend.parser.InstagramTrendParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Instagram section from MainActivity on the local server, then the parser's rules. Each call
 * serves the next 6 posts of stubs/data/instagram; p2 (bob, 85 likes, 1 comment) is the only video.
 */
public class InstagramTest extends ServerTest {

    /**
     * rotate returns a new controller, so main is reassigned after a rotation and helpers always
     * read the activity through it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Holds the intent from the latest openPager call; detailPager reuses it to hand the pager's
     * result back to MainActivity.
     */
    private Intent opened;

    @Test
    public void gallery() throws Exception {
        SERVER.setFailing(true);
        openGallery();
        View retry = section().findViewById(R.id.retry_button);
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        SERVER.setFailing(false);
        // Holding the server leaves the retried request unanswered until release, so the rotation
        // below happens while the first posts are still loading.
        SERVER.hold();
        retry.performClick();
        main = rotate(main); // while the first posts load: they are cached once
        SERVER.release();
        RecyclerView grid = section().findViewById(R.id.recycler);
        waitUntil("the first posts", () -> posts(grid) >= 6);

        // positionOf returns an index into the cache, and it is used as a grid position, so the
        // grid lists posts in cache order.
        View video = cell(grid, positionOf(grid, true));
        assertEquals("bob 85 1", text(video, R.id.username) + " " + text(video, R.id.likeNumText) + " "
                + text(video, R.id.commentNumText));
        assertEquals(View.VISIBLE, video.findViewById(R.id.playImage).getVisibility());
        // The like icon must be built from the heart drawable resource.
        assertEquals(R.drawable.heart, shadowOf(((ImageView) video.findViewById(R.id.likeImage)).getDrawable()).getCreatedFromResId());
        waitUntil("thumbnail and avatar", () -> loaded(video, R.id.postImage) && loaded(video, R.id.profileImage));
        assertEquals(View.GONE, cell(grid, positionOf(grid, false)).findViewById(R.id.playImage).getVisibility());

        // The grid's end appends the next batch.
        idle();
        // Once the adapter count equals the post count, no loading footer row is present, so the
        // scroll below starts a new load rather than joining one already running.
        waitUntil("no load running", () -> grid.getAdapter().getItemCount() == posts(grid));
        int before = posts(grid);
        grid.scrollToPosition(before - 1);
        waitUntil("the next batch", () -> posts(grid) == before + 6 && grid.getAdapter().getItemCount() == before + 6);
        // The link count equals the post count only if no post of the new batch was already in the
        // cache.
        assertEquals(before + 6, distinctLinks());

        // A rebuilt grid shows the cached posts without asking the (failing) server.
        SERVER.setFailing(true);
        // Switching to tab 0 and back to tab 3 rebuilds the section. With the server failing, the
        // full list can only come from the cache, and no retry button appears.
        selectTab(0);
        selectTab(3);
        assertEquals(before + 6, posts(section().findViewById(R.id.recycler)));
        idle();
        assertEquals(View.GONE, section().findViewById(R.id.retry_button).getVisibility());
        assertEquals(before + 6, cache().size());
    }

    @Test
    public void detailPager() throws Exception {
        RecyclerView grid = openGallery();
        waitUntil("the first posts", () -> posts(grid) >= 6);
        int position = positionOf(grid, true);
        MediaDetailPager pager = openPager(grid, position, true);
        // The grid passes the tapped position under "position", the same key the pager returns on
        // Back.
        assertEquals(position, opened.getIntExtra("position", -1));
        // The toolbar title is the video post's caption; p1 below, with no caption, gets a blank
        // title.
        assertEquals("Blue sky video", text(pager.findViewById(R.id.toolbar_actionbar), R.id.toolbar_title));
        Toolbar toolbar = pager.findViewById(R.id.toolbar_actionbar);
        // The logo is set only once the avatar image loads, so it is awaited rather than checked
        // at once.
        waitUntil("the avatar as logo", () -> toolbar.getLogo() != null);

        // Row 0 of a page's list is the header with the media and counts; comments start at row 1.
        View header = detailRow(pager, 0);
        waitUntil("the image", () -> loaded(header, R.id.postImage));
        assertEquals("85 likes", text(header, R.id.likeNumText));
        assertEquals("1 comments", text(header, R.id.commentNumText));
        View comment = detailRow(pager, 1);
        assertEquals("carol: so blue", text(comment, R.id.text2) + ": " + text(comment, R.id.comment));

        // Play; a touch on the playing video pauses it; the pause mark resumes.
        VideoView video = header.findViewById(R.id.videoView);
        View pause = header.findViewById(R.id.pauseImage);
        header.findViewById(R.id.playImage).performClick();
        ShadowVideoView player = shadowOf(video);
        assertEquals(SERVER.baseUrl() + "/video/clip.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // ShadowVideoView never prepares on its own, so onPrepared is called by hand; after that
        // the placeholder must be hidden.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, header.findViewById(R.id.placeholder).getVisibility());
        video.seekTo(400); // the clip has played a while
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN, whose down time equals its event time, is enough to pause the
        // playing video.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        pause.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, pause.getVisibility());

        // Swipe onto p1, which comes before p2 in every batch and has no caption: the title is
        // blank, and the share text follows the page.
        ViewPager viewPager = pager.findViewById(R.id.pager);
        swipeTo(viewPager, position - 1);
        // Pager items and cache indexes line up, so the cache entry at position - 1 is the post
        // now shown.
        Data shown = cache().get(position - 1);
        assertEquals("carol", shown.getUser().getUserName());
        assertEquals("", text(toolbar, R.id.toolbar_title));
        shadowOf(pager).clickMenuItem(R.id.action_share);
        // Share starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown.getUser().getUserName() + " " + shown.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        // The last page loads the next batch, each post once; a failing server adds nothing.
        int count = viewPager.getAdapter().getCount();
        SERVER.setFailing(true);
        swipeTo(viewPager, count - 1);
        // The sleep gives the failing request time to come back before idle() runs its callbacks
        // on the main looper, so an unchanged count means nothing was added.
        Thread.sleep(200);
        idle();
        assertEquals(count, viewPager.getAdapter().getCount());
        SERVER.setFailing(false);
        // The pager is already on the last page, so it must swipe away and back to trigger another
        // load.
        swipeTo(viewPager, count - 2);
        swipeTo(viewPager, count - 1);
        waitUntil("the next batch", () -> viewPager.getAdapter().getCount() == count + 6);
        assertEquals(count + 6, distinctLinks());

        // Back returns the position; the grid takes the new posts and scrolls to it.
        pager.onBackPressed();
        Intent result = shadowOf(pager).getResultIntent();
        // The pager returns count - 1, the page it stood on before the new batch arrived.
        assertEquals(count - 1, result.getIntExtra("position", -1));
        // Robolectric does not deliver the result itself, so it is handed to MainActivity with the
        // pager's own result code.
        shadowOf(main.get()).receiveResult(opened, shadowOf(pager).getResultCode(), result);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        waitUntil("the grid at the position", () -> layout.findFirstVisibleItemPosition() <= count - 1
                && layout.findLastVisibleItemPosition() >= count - 1);
        // The grid holds at least the pager's new batch. Scrolling near its end may load more, so
        // only a lower bound is checked, and distinctLinks still requires each post exactly once.
        assertTrue(posts(grid) >= count + 6);
        assertEquals(posts(grid), distinctLinks());
    }

    @Test
    public void saveAndShare() throws Exception {
        RecyclerView grid = openGallery();
        waitUntil("the first posts", () -> posts(grid) >= 6);

        // The first non-video post gives an image page, whose save and share buttons handle a
        // bitmap rather than a clip.
        MediaDetailPager imagePager = openPager(grid, positionOf(grid, false), false);
        View header = detailRow(imagePager, 0);
        waitUntil("the image", () -> loaded(header, R.id.postImage));
        currentPage(imagePager).findViewById(R.id.saveButton).performClick();
        waitUntil("the saved toast", () -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        String[] downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // The check requires the saved image to be the only file in public Downloads, with a name
        // beginning share_image_.
        assertTrue(downloads.length == 1 && downloads[0].startsWith("share_image_"));
        currentPage(imagePager).findViewById(R.id.shareButton).performClick();
        Intent imageShare = chosen(imagePager);
        assertEquals("image/*", imageShare.getType());
        // The shared stream URI must point at a file that really exists on disk.
        assertTrue(new File(((Uri) imageShare.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        MediaDetailPager videoPager = openPager(grid, positionOf(grid, true), false);
        currentPage(videoPager).findViewById(R.id.saveButton).performClick();
        waitUntil("the saved toast", () -> "Video saved".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "SmartTrend_Videos/clip.mp4");
        // The saved clip must have the same byte length as the stub file the server sends.
        assertEquals(new File("stubs/data/video/clip.mp4").length(), saved.length());
        currentPage(videoPager).findViewById(R.id.shareButton).performClick();
        Intent videoShare = chosen(videoPager);
        assertEquals("video/*", videoShare.getType());
        // Sharing a video reuses the file that save wrote, rather than a new copy.
        assertEquals(Uri.fromFile(saved), videoShare.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void parserKeysAndVideos() throws Exception {
        // The JSON uses the lenient syntax org.json accepts: unquoted keys and single-quoted
        // values.
        String from = "{username:'carol',profile_picture:'p',id:'4',full_name:'Carol'}";
        String image = "{url:'i',width:150,height:150}";
        String post = "{attribution:null,tags:['sky'],type:'video',videos:{low_bandwidth:{url:'v.mp4',width:480,height:480}},"
                + "comments:{count:1,data:[{created_time:'1',text:'nice',id:'c1',from:" + from + "}]},"
                + "likes:{count:10,data:[" + from + "]},filter:'Normal',created_time:'1',link:'l',"
                + "images:{low_resolution:" + image + ",thumbnail:" + image + ",standard_resolution:" + image + "},"
                + "caption:{created_time:'1',text:'hello',id:'cap',from:" + from + "},user_has_liked:true,id:'2_4',user:" + from + "}";
        Data video = parse(new JSONObject(post)).get(0);
        assertTrue(video.isVideo());
        // Only low_bandwidth is sent, yet each VideoType must yield that URL.
        for (VideoType type : VideoType.values()) {
            assertEquals("v.mp4", video.getVideo(type).getUrl());
        }
        // Optional: pagination, videos, caption, user_has_liked.
        JSONObject plain = new JSONObject(post).put("type", "image");
        plain.remove("videos");
        plain.remove("caption");
        plain.remove("user_has_liked");
        Data data = parse(plain).get(0);
        assertFalse(data.isVideo());
        assertNull(data.getVideo(VideoType.LOW_BANDWIDTH));
        // With no caption sent, getCaption() still returns an object, and its text is null.
        assertNull(data.getCaption().getText());
        assertFalse(data.isUserHasLiked());
        assertEquals("nice", data.getComments().getDatas().get(0).getText());

        // Required: meta, data, every post key above but those, each video type, each image size.
        assertThrows(JSONException.class, () -> InstagramTrendParser.parse("{data:[]}"));
        assertThrows(JSONException.class, () -> InstagramTrendParser.parse("{meta:{code:200}}"));
        // Each entry removes one key, and parsing must throw. A dotted entry names a key inside a
        // nested object, such as images.thumbnail.
        for (String key : new String[]{"attribution", "tags", "comments", "likes", "filter", "created_time", "link",
                "images", "type", "id", "user", "videos.low_bandwidth", "images.thumbnail", "comments.count"}) {
            JSONObject broken = new JSONObject(post);
            String[] path = key.split("\\.");
            (path.length > 1 ? broken.getJSONObject(path[0]) : broken).remove(path[path.length - 1]);
            assertThrows(key, JSONException.class, () -> parse(broken));
        }
    }

    // ---- helpers

    private static List<Data> parse(JSONObject post) throws JSONException {
        // Wraps a single post in the minimal envelope the parser requires, meta with a code plus a
        // data array.
        return InstagramTrendParser.parse(new JSONObject("{meta:{code:200}}").put("data", new JSONArray().put(post))).getDataList();
    }

    private RecyclerView openGallery() {
        main = startMain();
        // Tab 3 is the Instagram section; every UI test enters through it.
        selectTab(3);
        return section().findViewById(R.id.recycler);
    }

    private void selectTab(int position) {
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling lets the fragment switch and its first load callbacks run before the caller looks
        // at the container.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View section() {
        // Reads the view of whichever fragment is in the container now, so after a tab switch it
        // is the rebuilt section.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private List<Data> cache() {
        // Reads the post list held by the application object rather than by a screen, so it
        // outlives rotations and tab switches.
        return ((SmartTrendApplication) main.get().getApplication()).getMedia().getDataList();
    }

    private int distinctLinks() {
        Set<String> links = new HashSet<>();
        for (Data data : cache()) {
            links.add(data.getLink());
        }
        return links.size();
    }

    /** Posts in the grid, the loading footer left out. */
    private static int posts(RecyclerView grid) {
        int posts = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // View type 0 is a post row; any other type, such as the loading footer, is not
            // counted.
            posts += grid.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        return posts;
    }

    /** The first cached post that is (or is not) a video, scrolling for more until there is one. */
    private int positionOf(RecyclerView grid, boolean video) throws Exception {
        while (true) {
            List<Data> cache = cache();
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i).isVideo() == video) {
                    return i;
                }
            }
            int size = cache.size();
            // The last adapter item may be the loading footer; scrolling to it reaches the grid's
            // end and asks for the next batch.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            waitUntil("more posts", () -> cache().size() > size);
        }
    }

    private static View cell(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // Rows are laid out only after the scroll is processed, so the holder is awaited rather
        // than read at once.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picasso has put the loaded bitmap in the view. */
    private static boolean loaded(View view, int id) {
        Object drawable = ((ImageView) view.findViewById(id)).getDrawable();
        // Only a PicassoDrawable counts, so a drawable set some other way does not pass as loaded.
        return drawable != null && drawable.getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
    }

    /** Taps the grid cell and opens the pager with the intent it started, rotated once if asked. */
    private MediaDetailPager openPager(RecyclerView grid, int position, boolean rotated) throws Exception {
        cell(grid, position).performClick();
        // The intent is kept in opened for detailPager to use when returning the pager's result.
        opened = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<MediaDetailPager> controller = Robolectric.buildActivity(MediaDetailPager.class, opened).setup();
        MediaDetailPager pager = (rotated ? rotate(controller) : controller).get();
        // Idling lets the first page's fragment create its views before callers look up rows in
        // it.
        idle();
        return pager;
    }

    private static View currentPage(MediaDetailPager pager) {
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // For an item the adapter already holds, instantiateItem returns that fragment, so this
        // reads the visible page without making a new one.
        return ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).getView();
    }

    private static View detailRow(MediaDetailPager pager, int position) throws Exception {
        return cell(currentPage(pager).findViewById(R.id.recycler), position);
    }

    /** Swipes to the item. No frames are drawn here, so the scroll is run to rest as drawing would. */
    private static void swipeTo(ViewPager pager, int item) {
        pager.setCurrentItem(item, true);
        // 50 steps of 20 ms give one second of scroller time, each step moving the scroll on as a
        // drawn frame would.
        for (int i = 0; i < 50; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The intent inside the chooser the screen starts. */
    private static Intent chosen(Activity screen) throws Exception {
        // peek waits without consuming the started intent; the get below then takes it.
        waitUntil("the chooser", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
