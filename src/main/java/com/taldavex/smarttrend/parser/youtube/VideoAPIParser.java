/*
 * Converts a video-list JSON response into a VideoResult holding page info and a list of Items.
 * parse reads the top-level fields, then findItems walks the items array and findItem builds each
 * Item from its id, snippet, contentDetails, status and statistics through the find helpers. Every
 * key lookup goes through the Node enum, which pairs a JSON key with typed getters. Its string
 * getter falls back to an empty string, while the others throw JSONException on a missing key.
 * Optional blocks are tested with isNull first, so their absence yields null or an empty value
 * instead of an error.
 */
package com.taldavex.smarttrend.parser.youtube;

import android.support.annotation.Nullable;

import com.taldavex.smarttrend.model.youtube.BaseData;
import com.taldavex.smarttrend.model.youtube.ContentDetails;
import com.taldavex.smarttrend.model.youtube.Item;
import com.taldavex.smarttrend.model.youtube.PageInfo;
import com.taldavex.smarttrend.model.youtube.ResourceId;
import com.taldavex.smarttrend.model.youtube.Snippet;
import com.taldavex.smarttrend.model.youtube.Statistics;
import com.taldavex.smarttrend.model.youtube.Status;
import com.taldavex.smarttrend.model.youtube.Thumbnail;
import com.taldavex.smarttrend.model.youtube.VideoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoAPIParser
 * <p>json parser for youtube video api</p>
 */
public class VideoAPIParser extends JsonParser {

    /**
     * Each constant maps to a JSON key used below; nodeName holds the exact key and toString
     * returns it.
     */
    private enum Node {
        KIND("kind"),
        E_TAG("etag"),
        NEXT_PAGE_TOKEN("nextPageToken"),
        PAGE_INFO("pageInfo"),
        TOTAL_RESULTS("totalResults"),
        RESULTS_PER_PAGE("resultsPerPage"),
        ITEMS("items"),
        ID("id"),
        SNIPPET("snippet"),
        PUBLISHED_AT("publishedAt"),
        CHANNEL_ID("channelId"),
        TITLE("title"),
        DESCRIPTION("description"),
        THUMBNAILS("thumbnails"),
        THUMB_URL("url"),
        THUMB_WIDTH("width"),
        THUMB_HEIGHT("height"),
        CHANNEL_TITLE("channelTitle"),
        CATEGORY_ID("categoryId"),
        RESOURCE_ID("resourceId"),
        CONTENT_DETAILS("contentDetails"),
        STATUS("status"),
        DURATION("duration"),
        DIMENSION("dimension"),
        DEFINITION("definition"),
        CAPTION("caption"),
        LICENSED_CONTENT("licensedContent"),
        STATISTICS("statistics"),
        VIEW_COUNT("viewCount"),
        LIKE_COUNT("likeCount"),
        DISLIKE_COUNT("dislikeCount"),
        FAVORITE_COUNT("favoriteCount"),
        COMMENT_COUNT("commentCount");

        private Node(String nodeName) {
            this.nodeName = nodeName;
        }

        String nodeName;

        @Override
        public String toString() {
            return nodeName;
        }

        /**
         * These getters throw JSONException when the key is missing or its value cannot be
         * converted to the requested type.
         */
        public boolean getBooleanValue(JSONObject object) throws JSONException {
            return object.getBoolean(nodeName);
        }

        public int getIntValue(JSONObject object) throws JSONException {
            return object.getInt(nodeName);
        }

        public long getLongValue(JSONObject object) throws JSONException {
            return object.getLong(nodeName);
        }

        /**
         * Unlike the other getters this one uses optString, so a missing key yields an empty
         * string and nothing is thrown.
         */
        public String getStringValue(JSONObject object) throws JSONException {
            return object.optString(nodeName);
        }

        public JSONObject getJSonObject(JSONObject object) throws JSONException {
            return object.getJSONObject(nodeName);
        }

        public JSONArray getJSonArray(JSONObject object) throws JSONException {
            return object.getJSONArray(nodeName);
        }
    }

    @Override
    public BaseData parse(JSONObject rootObject) throws JSONException {
        VideoResult result = new VideoResult();
        try {
            result.setKind(Node.KIND.getStringValue(rootObject));
            result.setEtag(Node.E_TAG.getStringValue(rootObject));
            // nextPageToken goes through optString, so a last page without the key stores an empty
            // string rather than leaving the token unset.
            result.setNextPageToken(Node.NEXT_PAGE_TOKEN.getStringValue(rootObject));
            result.setPageInfo(findPageInfo(rootObject));
            // pageInfo and items are both required; if either is missing, the whole parse aborts
            // with JSONException.
            result.addItems(findItems(rootObject));

        } catch (JSONException e) {
            throw e;
        }
        return result;
    }

    /**
     * findKind and findEtag read the same keys as parse but are applied to each item object.
     */
    private String findKind(JSONObject object) throws JSONException {
        return Node.KIND.getStringValue(object);
    }

    private String findEtag(JSONObject object) throws JSONException {
        return Node.E_TAG.getStringValue(object);
    }

    /**
     * totalResults and resultsPerPage must both be present as integers; getInt throws if either is
     * missing.
     */
    private PageInfo findPageInfo(JSONObject object) throws JSONException {
        JSONObject pageInfo = Node.PAGE_INFO.getJSonObject(object);
        int totalResults = Node.TOTAL_RESULTS.getIntValue(pageInfo);
        int resultsPerPage = Node.RESULTS_PER_PAGE.getIntValue(pageInfo);
        return new PageInfo(totalResults, resultsPerPage);
    }

    /**
     * Items keep response order, and an empty array gives an empty list.
     */
    private List<Item> findItems(JSONObject object) throws JSONException {
        List<Item> items = new ArrayList<>();
        JSONArray itemArray = Node.ITEMS.getJSonArray(object);

        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject itemObj = (JSONObject) itemArray.get(i);
            Item item = findItem(itemObj);
            items.add(item);
        }
        return items;
    }

    /**
     * Builds one Item. A missing snippet throws, contentDetails and statistics become null when
     * absent, and status always yields a Status object.
     */
    private Item findItem(JSONObject object) throws JSONException {
        Item item = new Item();
        String kind = findKind(object);
        item.setKind(kind);
        String eTag = findEtag(object);
        item.setEtag(eTag);

        // ID要素
        String id = Node.ID.getStringValue(object);
        // The id is read with optString, so a missing id becomes an empty string.
        item.setId(id);

        // snippet要素
        Snippet snippet = findSnippet(object);
        item.setSnippet(snippet);

        // 詳細情報
        ContentDetails contentDetails = findContentDetails(object);
        item.setContentDetails(contentDetails);

        // ステータス
        Status status = findStatus(object);
        item.setStatus(status);

        Statistics statistics = findStatistics(object);
        item.setStatistics(statistics);

        return item;
    }

    @Nullable
    private Status findStatus(JSONObject object) throws JSONException {
        Status status = new Status();
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // returns a Status with no privacy status set. When status exists, privacyStatus inside it
        // is required.
        if (!object.isNull(Node.STATUS.nodeName)) {
            status.setPrivacyStatus(Node.STATUS.getJSonObject(object).getString("privacyStatus"));
        }
        return status;
    }

    private Snippet findSnippet(JSONObject object) throws JSONException {
        Snippet snippet = new Snippet();
        JSONObject snippetObj = Node.SNIPPET.getJSonObject(object);
        String publishedAt = Node.PUBLISHED_AT.getStringValue(snippetObj);
        snippet.setPublishedAt(publishedAt);
        String channelId = Node.CHANNEL_ID.getStringValue(snippetObj);
        snippet.setChannelId(channelId);
        String title = Node.TITLE.getStringValue(snippetObj);
        snippet.setTitle(title);
        String description = Node.DESCRIPTION.getStringValue(snippetObj);
        snippet.setDescription(description);

        // The map stays empty when thumbnails is absent or null. Otherwise every key from
        // Thumbnail.Type is looked up and must be present, because findThumbnail calls
        // getJSONObject, so one missing size aborts the whole item. The map is keyed by those same
        // strings.
        Map<String, Thumbnail> thumbMap = new HashMap<>();
        if (!snippetObj.isNull(Node.THUMBNAILS.nodeName)) {
            JSONObject thumbnails = Node.THUMBNAILS.getJSonObject(snippetObj);
            for (Thumbnail.Type thumbType : Thumbnail.Type.values()) {
                Thumbnail thumbnail = findThumbnail(thumbType.getKey(), thumbnails);
                thumbMap.put(thumbType.getKey(), thumbnail);
            }
        }
        snippet.setThumbnails(thumbMap);

        String channelTitle = Node.CHANNEL_TITLE.getStringValue(snippetObj);
        snippet.setChannelTitle(channelTitle);
        String categoryId = Node.CATEGORY_ID.getStringValue(snippetObj);
        snippet.setCategoryId(categoryId);

        // resourceIdの取得
        if (!snippetObj.isNull(Node.RESOURCE_ID.nodeName)) {
            // resourceId is optional, but when it is present both videoId and kind inside it are
            // required.
            JSONObject resourceIdObj = Node.RESOURCE_ID.getJSonObject(snippetObj);
            snippet.setResourceId(new ResourceId(
                    resourceIdObj.getString("videoId"),
                    resourceIdObj.getString("kind")));
        }
        return snippet;
    }

    private ContentDetails findContentDetails(JSONObject object) throws JSONException {
        ContentDetails contentDetails = null;
        // Returns null when contentDetails is absent. When it is present, the four string fields
        // default to empty, but licensedContent must be present and convertible to a boolean or
        // the parse fails.
        if (!object.isNull(Node.CONTENT_DETAILS.nodeName)) {
            JSONObject contentDetailsObj = Node.CONTENT_DETAILS.getJSonObject(object);
            String duration = Node.DURATION.getStringValue(contentDetailsObj);
            String dimension = Node.DIMENSION.getStringValue(contentDetailsObj);
            String definition = Node.DEFINITION.getStringValue(contentDetailsObj);
            String caption = Node.CAPTION.getStringValue(contentDetailsObj);
            boolean licensedContent = Node.LICENSED_CONTENT.getBooleanValue(contentDetailsObj);
            contentDetails = new ContentDetails(
                    duration,
                    dimension,
                    definition,
                    caption,
                    licensedContent);
        }
        return contentDetails;
    }

    private Statistics findStatistics(JSONObject object) throws JSONException {
        Statistics statistics = null;
        // Returns null when statistics is absent. When it is present, all five counts are required
        // and read as long. getLong also accepts numeric strings, so "1234" becomes 1234L, and a
        // missing count aborts the parse.
        if (!object.isNull(Node.STATISTICS.nodeName)) {
            JSONObject statisticsObj = Node.STATISTICS.getJSonObject(object);
            long viewCount = Node.VIEW_COUNT.getLongValue(statisticsObj);
            long likeCount = Node.LIKE_COUNT.getLongValue(statisticsObj);
            long dislikeCount = Node.DISLIKE_COUNT.getLongValue(statisticsObj);
            long favoriteCount = Node.FAVORITE_COUNT.getLongValue(statisticsObj);
            long commentCount = Node.COMMENT_COUNT.getLongValue(statisticsObj);
            statistics = new Statistics(
                    viewCount,
                    likeCount,
                    dislikeCount,
                    favoriteCount,
                    commentCount);
        }
        return statistics;
    }

    private Thumbnail findThumbnail(String key, JSONObject thumbnails) throws JSONException {
        // The url defaults to an empty string, but width and height are required integers.
        JSONObject object = thumbnails.getJSONObject(key);
        return new Thumbnail(
                Node.THUMB_URL.getStringValue(object),
                Node.THUMB_WIDTH.getIntValue(object),
                Node.THUMB_HEIGHT.getIntValue(object));
    }
}
