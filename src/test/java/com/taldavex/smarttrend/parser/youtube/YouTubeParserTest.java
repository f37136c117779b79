/*
 * Checks two YouTube parsers on JSON written with single quotes, which are turned into double
 * quotes before parsing. For VideoAPIParser it covers ranks, required keys and thumbnail defaults;
 * for YouTubeHotVideoParser it covers required keys, empty defaults and ranks. Each test expects a
 * missing required key to surface as a JSONException.
 */
package com.taldavex.smarttrend.parser.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldavex.smarttrend.model.youtube.HotVideo;
import com.taldavex.smarttrend.model.youtube.HotVideos;
import com.taldavex.smarttrend.model.youtube.Item;
import com.taldavex.smarttrend.model.youtube.Snippet;
import com.taldavex.smarttrend.model.youtube.Thumbnail;
import com.taldavex.smarttrend.model.youtube.VideoResult;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeParserTest {

    /**
     * Both counts are present here; dropping resultsPerPage alone makes parsing fail.
     */
    private static final String PAGE_INFO = "'pageInfo':{'totalResults':9,'resultsPerPage':50}";
    /**
     * The high thumbnail has no url, so url is optional while width and height are required; such
     * a size reads back as "".
     */
    private static final String THUMBS = "'thumbnails':{'default':{'url':'d','width':1,'height':1},"
            + "'medium':{'url':'m','width':2,'height':2},'high':{'width':3,'height':3}}";

    private static VideoResult videos(String items) throws JSONException {
        // Quotes are swapped so that test JSON can sit in Java strings; no value here may contain
        // an apostrophe.
        return (VideoResult) new VideoAPIParser().parse(("{" + PAGE_INFO + ",'items':[" + items + "]}").replace('\'', '"'));
    }

    private static void assertVideosFail(String json) {
        try {
            new VideoAPIParser().parse(json.replace('\'', '"'));
            // Reaching this line means the parser accepted JSON that lacks a required key.
            fail("parsed " + json);
        } catch (JSONException expected) {
            // required key missing
        }
    }

    /** VideoResult numbers its items 1, 2, ... in list order, across appended pages; 1-3 are the medals. */
    @Test
    public void videoResultRanksItemsInOrder() throws Exception {
        String item = "{'snippet':{'title':'T'}}";
        // Four identical items take ranks 1 to 4 purely from their order in the list.
        VideoResult result = videos(item + "," + item + "," + item + "," + item);
        List<Item> items = result.getItems();
        assertTrue(items.get(0).isGold() && items.get(1).isSilver() && items.get(2).isBronze());
        assertEquals(4, items.get(3).getRank());
        assertFalse(items.get(3).isGold() || items.get(3).isSilver() || items.get(3).isBronze());
        // The appended item continues the numbering at 5. It appears in the list read earlier, so
        // getItems returns the result's live list.
        result.addItems(videos(item).getItems());
        assertEquals(5, items.get(4).getRank());
    }

    /**
     * Required: pageInfo's counts, items, each item's snippet, every thumbnail size (when thumbnails are sent)
     * with width and height, resourceId's videoId and kind, status's privacyStatus, all five statistics.
     */
    @Test
    public void videoParserRequiredKeysAndThumbnails() throws Exception {
        // A snippet with no thumbnails and no resourceId still parses: any image URL is "" and the
        // resourceId is null.
        Snippet bare = videos("{'snippet':{}}").getItems().get(0).getSnippet();
        assertEquals("", bare.getImageUrl(Thumbnail.Type.MEDIUM));
        assertNull(bare.getResourceId());

        Snippet full = videos("{'snippet':{'title':'T'," + THUMBS + ",'resourceId':{'kind':'youtube#video','videoId':'v1'}},"
                + "'status':{'privacyStatus':'public'},'contentDetails':{'licensedContent':true},"
                + "'statistics':{'viewCount':'12','likeCount':1,'dislikeCount':0,'favoriteCount':0,'commentCount':3}}")
                .getItems().get(0).getSnippet();
        assertEquals("m", full.getImageUrl(Thumbnail.Type.MEDIUM));
        assertEquals("", full.getImageUrl(Thumbnail.Type.HIGH));
        assertEquals("v1", full.getResourceId().getVideoId());

        // Each case removes one required key: resultsPerPage, items, an item's snippet, the high
        // thumbnail, medium's width, resourceId's videoId, privacyStatus, and all statistics but
        // viewCount.
        assertVideosFail("{'pageInfo':{'totalResults':9},'items':[]}");
        assertVideosFail("{" + PAGE_INFO + "}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'id':'x'}]}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'snippet':{" + THUMBS.replace(",'high':{'width':3,'height':3}", "") + "}}]}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'snippet':{" + THUMBS.replace("'width':2,", "") + "}}]}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'snippet':{'resourceId':{'kind':'youtube#video'}}}]}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'snippet':{},'status':{}}]}");
        assertVideosFail("{" + PAGE_INFO + ",'items':[{'snippet':{},'statistics':{'viewCount':1}}]}");
    }

    /** date, formattedDate and videoList are required, every video key defaults to ""; ranks follow the list. */
    @Test
    public void hotVideoParserKeysAndRanks() throws Exception {
        // The three empty objects after A test the defaults, and all four items take ranks from
        // their order.
        HotVideos hot = YouTubeHotVideoParser.parseHotVideos(("{'date':'20160502','formattedDate':'May 2, 2016','videoList':["
                + "{'title':'A','url':'https://www.youtube.com/watch?v=a','imgUrl':'i','length':'1:00',"
                + "'dailyViewCount':'1,000','username':'U'},{},{},{}]}").replace('\'', '"'));
        List<HotVideo> videos = hot.getHotVideoList();
        HotVideo first = videos.get(0);
        assertEquals("A|https://www.youtube.com/watch?v=a|i|1:00|1,000|U", first.getTitle() + "|" + first.getUrl() + "|"
                + first.getImgUrl() + "|" + first.getLength() + "|" + first.getDailyViewCount() + "|" + first.getUserName());
        HotVideo empty = videos.get(1);
        // An empty video object yields "" for all six fields.
        assertEquals("|||||", empty.getTitle() + "|" + empty.getUrl() + "|" + empty.getImgUrl() + "|"
                + empty.getLength() + "|" + empty.getDailyViewCount() + "|" + empty.getUserName());
        assertTrue(first.isGold() && videos.get(1).isSilver() && videos.get(2).isBronze());
        assertEquals(4, videos.get(3).getRank());

        // Each reply lacks exactly one of date, formattedDate and videoList, and each must throw.
        for (String json : new String[]{"{'formattedDate':'f','videoList':[]}", "{'date':'d','videoList':[]}", "{'date':'d','formattedDate':'f'}"}) {
            try {
                YouTubeHotVideoParser.parseHotVideos(json.replace('\'', '"'));
                fail("parsed " + json);
            } catch (JSONException expected) {
                // required key missing
            }
        }
    }
}
