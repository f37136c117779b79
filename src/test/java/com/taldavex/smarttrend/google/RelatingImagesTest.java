/*
 * Drives the related-images grid of a story against the local server, then the image detail pager
 * that the grid starts, then the cursor rule that decides whether another page follows. The counts
 * assume pages of eight images, so 24 items are three pages, and a fourth page adds four more to
 * reach 28. The pager works on the same list as the grid. Its result intent goes back to the tab,
 * so the grid picks up the images the pager fetched and scrolls to the pager's last position.
 */
package com.taldavex.smarttrend.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavex.smarttrend.ImageDetail;
import com.taldavex.smarttrend.ImageDetailPager;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.activity.google.RelatingNewsTab;
import com.taldavex.smarttrend.fragment.google.RelatingImages;
import com.taldavex.smarttrend.model.google.Cursor;
import com.taldavex.smarttrend.model.google.ImgSearchResults;
import com.taldavex.smarttrend.parser.googletrends.GoogleTrendsParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RelatingImagesTest extends GoogleTest {

    /**
     * Three pages at first; a tap opens the pager there, whose pages show their images again after a rotation;
     * swipe, share text, the last page fetches more; Back returns both.
     */
    @Test
    public void gridOpensThePagerWhichGrowsAndReturns() throws Exception {
        RelatingNewsTab tab = openStory("JP_s03", "Tokyo, 東京タワー");
        RecyclerView grid = list(fragment(tab, RelatingImages.class));
        // 24 items are three pages of eight, the same page size as the starts 0, 8 and 16 used in
        // reply().
        waitUntil("3 pages of Tokyo", count(grid, 24));
        row(grid, 1).performClick();
        // The grid starts the pager for a result. The captured intent both builds the pager here
        // and later carries the pager's result back to the tab.
        ShadowActivity.IntentForResult opened = shadowOf(tab).getNextStartedActivityForResult();

        // Rotating recreates the pager before any check, so the image wait below shows that a page
        // reloads its image after a configuration change.
        ImageDetailPager pager = rotate(Robolectric.buildActivity(ImageDetailPager.class, opened.intent).setup()).get();
        ImageView image = (ImageView) fragment(pager, ImageDetail.class).getView().findViewById(R.id.detailImage);
        waitUntil("the image", () -> image.getDrawable() != null);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        // The pager opens at the tapped grid position, 1.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Tokyo Skytree", ((TextView) pager.findViewById(R.id.toolbar_title)).getText().toString());
        pages.setCurrentItem(2);
        assertEquals("Tokyo\nShibuya crossing, Tokyo Shibuya crossing, Tokyo photo " + SERVER.baseUrl() + "/article/a4",
                shareText(pager));

        // This jumps without animation to item 23, the last of 24. The fake drag then makes the
        // pager report a drag settling there, which is what starts the fetch that takes the count
        // from 24 to 28.
        pages.setCurrentItem(23, false);
        idle();
        pages.beginFakeDrag();
        pages.endFakeDrag();
        waitUntil("the 4th page in the pager", () -> pages.getAdapter().getCount() == 28);
        // Item 25 exists only in the fourth page, so the grid can reach it only if it took the
        // pager's new items.
        pages.setCurrentItem(25, false);
        pager.onBackPressed();

        // Robolectric does not deliver activity results itself, so the pager's result intent is
        // handed to the tab by hand.
        shadowOf(tab).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        // The grid now holds all 28 items, although only the pager asked the server for the fourth
        // page.
        assertEquals(28, grid.getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        waitUntil("the grid at 25", () -> layout.findFirstVisibleItemPosition() <= 25 && layout.findLastVisibleItemPosition() >= 25);
    }

    /** The grid: a failed search shows retry, which searches again; the grid's end fetches one more page. */
    @Test
    public void retryThenTheGridEndFetchesOneMorePage() throws Exception {
        // A failing first search is what makes the fragment show its retry button.
        SERVER.setFailing(true);
        RelatingImages images = fragment(openStory("JP_s03", "Tokyo, 東京タワー"), RelatingImages.class);
        View retry = images.getView().findViewById(R.id.retry_button);
        waitUntil("retry button", visible(retry));
        SERVER.setFailing(false);
        retry.performClick();
        RecyclerView grid = list(images);
        waitUntil("3 pages", count(grid, 24));
        // Row 23 is the last of 24, so reaching it is the grid's end; one more page of four brings
        // the count to 28.
        row(grid, 23);
        waitUntil("the 4th page", count(grid, 28));
    }

    /** The cursor: a next page follows while currentPageIndex + 1 < pages; none for an empty cursor. */
    @Test
    public void cursorNextPage() throws Exception {
        // With currentPageIndex 1 of pages 0, 1 and 2, a next page exists, and it is the third,
        // starting at 16. Index 2 is the last page, so it has none.
        Cursor middle = GoogleTrendsParser.parseImageSearch(reply(1)).getCursor();
        assertTrue(middle.nextPage());
        assertEquals("16", middle.getNextPage().getStart());
        assertFalse(GoogleTrendsParser.parseImageSearch(reply(2)).getCursor().nextPage());
        assertFalse(new ImgSearchResults().getCursor().nextPage());
    }

    /**
     * Builds an image-search reply with no results and a cursor of three pages starting at 0, 8
     * and 16. Only currentPageIndex varies between calls.
     */
    private static String reply(int currentPageIndex) {
        return "{\"responseData\":{\"results\":[],\"cursor\":{\"resultCount\":\"24\",\"pages\":["
                + "{\"start\":\"0\",\"label\":1},{\"start\":\"8\",\"label\":2},{\"start\":\"16\",\"label\":3}],"
                + "\"estimatedResultCount\":\"24\",\"currentPageIndex\":" + currentPageIndex + ","
                + "\"moreResultsUrl\":\"m\",\"searchResultTime\":\"0.1\"}},\"responseStatus\":200}";
    }
}
