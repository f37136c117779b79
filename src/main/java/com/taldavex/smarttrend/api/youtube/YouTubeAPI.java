/*
 * Builds YouTube Data API request URLs, fetches them over HTTP with HttpLib and turns each JSON
 * body into a model object with a JsonParser chosen per call. Each public query method appends its
 * own parameters to the URL from API.getUrl(), which already carries the key and part fields, and
 * then passes the URL to the private request method. That method returns null after logging any
 * IOException or JSONException. requestHotVideos differs: it sends its parameters as a map to a
 * separate hot-videos URL and lets exceptions reach the caller.
 */
package com.taldavex.smarttrend.api.youtube;

import android.support.annotation.NonNull;

import com.taldavex.smarttrend.model.youtube.BaseData;
import com.taldavex.smarttrend.model.youtube.Categories;
import com.taldavex.smarttrend.model.youtube.HotVideos;
import com.taldavex.smarttrend.model.youtube.Regions;
import com.taldavex.smarttrend.model.youtube.SearchResult;
import com.taldavex.smarttrend.model.youtube.VideoResult;
import com.taldavex.smarttrend.parser.youtube.CategoryParser;
import com.taldavex.smarttrend.parser.youtube.JsonParser;
import com.taldavex.smarttrend.parser.youtube.RegionAPIParser;
import com.taldavex.smarttrend.parser.youtube.SearchAPIParser;
import com.taldavex.smarttrend.parser.youtube.VideoAPIParser;
import com.taldavex.smarttrend.parser.youtube.YouTubeHotVideoParser;
import com.taldavex.smarttrend.util.HttpLib;
import com.taldavex.smarttrend.util.LogUtil;
import com.taldavex.smarttrend.util.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * YouTube Helper
 */
public class YouTubeAPI {

    private static final String api_key = "YOUR_YOUTUBE_API_KEY";
    /**
     * Both base URLs are read from system properties once, when the class loads, and fall back to
     * the given defaults, so setting a property after that has no effect.
     */
    private static final String hot_videos_url = System.getProperty("smarttrend.youtube.hot_videos_url", "https://www.google.com/trends/hotvideos/hotItems");
    private static final String YOUTUBE_API_URL = System.getProperty("smarttrend.youtube.api_url", "https://www.googleapis.com/youtube/v3");

    /**
     * Each endpoint pairs a path with the part value that the API should return; callers always
     * append further parameters with "&" because getUrl already opens the query string.
     */
    public enum API {
        REGION("/i18nRegions", "snippet"),
        CATEGORY("/videoCategories", "snippet"),
        SEARCH_VIDEO("/search", "id") {
            @Override
            public String getUrl() {
                // Narrows the shared search endpoint to videos that may be played outside YouTube,
                // so SEARCH_VIDEO and SEARCH_PLAYLIST differ only in these suffixes.
                return super.getUrl() + "&type=video&videoSyndicated=true";
            }
        },
        SEARCH_PLAYLIST("/search", "id") {
            @Override
            public String getUrl() {
                return super.getUrl() + "&type=playlist";
            }
        },
        VIDEOS("/videos","snippet,contentDetails,statistics"),
        PLAYLIST_ITEMS("/playlistItems", "snippet,status");

        private String url;

        private String part;

        API(String url, String part) {
            this.url = url;
            this.part = part;
        }

        /**
         * For example, REGION yields the base URL + "/i18nRegions?key=" + key + "&part=snippet".
         */
        public String getUrl() {
            return YOUTUBE_API_URL + url + "?key=" + getYouTubeAPIKey() + "&part=" + part;
        }
    }

    @NonNull
    public static String getYouTubeAPIKey() {
        return api_key;
    }

    public static HotVideos requestHotVideos(String hvd, String geo, String mob, String hvsm)
            throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("hvd", hvd);
        params.put("geo", geo);
        params.put("mob", mob);
        params.put("hvsm", hvsm);
        // Unlike the other queries, parameters go through HttpLib as a map and failures are thrown
        // rather than turned into null.
        Response response = new HttpLib().getRequest(hot_videos_url, params);
        return YouTubeHotVideoParser.parseHotVideos(response.getResult());
    }

    public static Regions regions(String hl) {
        String url = API.REGION.getUrl() + "&hl=" + hl;
        JsonParser parser = new RegionAPIParser();
        // The cast relies on RegionAPIParser producing a Regions; the result is null when request
        // fails.
        return (Regions) request(url, parser);
    }

    public static Categories categories(String hl, String region) {
        String url = API.CATEGORY.getUrl() + "&hl=" + hl + "&regionCode=" + region;
        return (Categories) request(url, new CategoryParser());
    }

    public static SearchResult search(String keyword, String maxResults, String pageToken,
                                      String order) {
        String url =
                API.SEARCH_VIDEO.getUrl() + "&q=" + keyword + "&maxResults=" + maxResults + "&order=" + order + "&pageToken=" + pageToken;
        JsonParser parser = new SearchAPIParser();
        return (SearchResult) request(url, parser);
    }

    public static SearchResult searchPlaylist(String keyword, String maxResults, String pageToken,
                                      String order, String channelId) {
        String url =
                API.SEARCH_PLAYLIST.getUrl() + "&q=" + keyword + "&maxResults=" + maxResults + "&order=" + order + "&pageToken=" + pageToken + "&channelId=" + channelId;
        JsonParser parser = new SearchAPIParser();
        return (SearchResult) request(url, parser);
    }

    public static VideoResult playlistItems(String playlistId, String maxResults) {
        String url = API.PLAYLIST_ITEMS.getUrl() + "&playlistId=" + playlistId + "&maxResults=" + maxResults;
        JsonParser parser = new VideoAPIParser();
        return (VideoResult) request(url, parser);
    }

    public static VideoResult lists(String hl, String regionCode, String category, String
            maxResults, String nextPageToken) {
        // Requests the most popular chart for one region and category, paged by nextPageToken.
        String url = API.VIDEOS.getUrl() + "&chart=mostPopular&hl=" + hl + "&regionCode=" +
                regionCode + "&videoCategoryId=" + category + "&maxResults=" + maxResults +
                "&pageToken=" + nextPageToken;
        return lists(url);
    }

    /**
     * Listsを取得する。
     */
    public static VideoResult lists(List<String> videoIds) {
        // Joins the IDs with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c"
        // and an empty list leaves the id parameter empty.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < videoIds.size(); i++) {
            builder.append(videoIds.get(i));
            builder.append(i < videoIds.size() - 1 ? "," : "");
        }
        String url = API.VIDEOS.getUrl() + "&id=" + builder.toString();
        return lists(url);
    }

    /**
     * Shared by both public lists overloads, which differ only in how they build the URL.
     */
    private static VideoResult lists(String url) {
        JsonParser parser = new VideoAPIParser();
        return (VideoResult) request(url, parser);
    }

    /**
     * Logs the URL and returns null on IOException or JSONException, so callers must check for
     * null, and each parser must return the subtype that its caller casts to.
     */
    private static BaseData request(String url, JsonParser parser) {
        LogUtil.debug(YouTubeAPI.class, "url:" + url);
        HttpLib httpLib = new HttpLib();
        BaseData result = null;
        try {
            Response response = httpLib.getRequest(url);
            String data = response.getResult();
            result = parser.parse(data);
        } catch (IOException | JSONException e) {
            LogUtil.error(YouTubeAPI.class, e.toString());
        }
        return result;
    }
}
