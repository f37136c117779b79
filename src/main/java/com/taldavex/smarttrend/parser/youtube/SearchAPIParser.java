/*
 * Reads a search response into a SearchResult. The kind, etag and pageInfo are required, while the
 * page tokens are copied only when present. Each item contributes one id string, collected in
 * response order and set on the result at the end. Any JSONException propagates to the caller, so
 * a partly filled result is never returned.
 */
package com.taldavex.smarttrend.parser.youtube;

import com.taldavex.smarttrend.model.youtube.BaseData;
import com.taldavex.smarttrend.model.youtube.PageInfo;
import com.taldavex.smarttrend.model.youtube.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchAPIParser
 * <p>json parser for youtube search api </p>
 */
public class SearchAPIParser extends JsonParser {
    /**
     * JSON keys read below from the root object, the pageInfo object or each item's id object.
     */
    private static final String KIND_TAG = "kind";
    private static final String ETAG_TAG = "etag";
    private static final String NEXTPAGETOKEN_TAG = "nextPageToken";
    private static final String PREVPAGETOKEN_TAG = "prevPageToken";
    private static final String PAGEINFO_TAG = "pageInfo";
    private static final String TOTALREULTS_TAG = "totalResults";
    private static final String RESULTSPERPAGE_TAG = "resultsPerPage";
    private static final String ITEMS_TAG = "items";
    private static final String ID_TAG = "id";
    private static final String VIDEOID_TAG = "videoId";
    private static final String PLAYLIST_TAG = "playlistId";

    @Override
    public BaseData parse(JSONObject rootObject) throws JSONException {
        SearchResult result = new SearchResult();
        try {
            String kind = rootObject.getString(KIND_TAG);
            result.setKind(kind);

            String etag = rootObject.getString(ETAG_TAG);
            result.setEtag(etag);

            // A token is set only when its key exists, so on the first or last page the matching
            // setter is simply not called, rather than being given an empty string.
            if (rootObject.has(NEXTPAGETOKEN_TAG)) {
                String nextPageToken = rootObject.getString(NEXTPAGETOKEN_TAG);
                result.setNextPageToken(nextPageToken);
            }

            if (rootObject.has(PREVPAGETOKEN_TAG)) {
                String prevPageToken = rootObject.getString(PREVPAGETOKEN_TAG);
                result.setPrevPageToken(prevPageToken);
            }

            JSONObject pageInfo = rootObject.getJSONObject(PAGEINFO_TAG);
            // Both counts must be present as integers in pageInfo; getInt throws otherwise.
            int totalResults = pageInfo.getInt(TOTALREULTS_TAG);
            int resultPerPage = pageInfo.getInt(RESULTSPERPAGE_TAG);
            result.setPageInfo(new PageInfo(totalResults, resultPerPage));

            List<String> videoIds = new ArrayList<>();
            JSONArray items = rootObject.getJSONArray(ITEMS_TAG);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject id = item.getJSONObject(ID_TAG);
                // Each item's id object holds either videoId or playlistId. optString gives an
                // empty string for a missing key, so an item with neither still adds an empty
                // string and the list keeps the same length as items. For example,
                // {"id":{"playlistId":"P"}} adds "P".
                String videoId = id.optString(VIDEOID_TAG);
                if (videoId.isEmpty()) {
                    videoId = id.optString(PLAYLIST_TAG);
                }
                videoIds.add(videoId);
            }
            result.setVideoIds(videoIds);
        } catch (JSONException e) {
            throw e;
        }

        return result;
    }
}
