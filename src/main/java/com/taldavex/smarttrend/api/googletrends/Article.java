/*
 * Builds one related article from a story's JSON: title and url are required, so a missing one
 * makes the constructor throw JSONException, while source, time and imageUrl fall back to "" so
 * callers test for emptiness rather than null.
 */
package com.taldavex.smarttrend.api.googletrends;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A related article. Title and source may hold HTML.
 */
public class Article {

    private String title;
    private String url;
    private String source;
    // e.g. "2 hours ago"
    private String time;
    // "" when there is none
    private String imageUrl;

    public Article(JSONObject json) throws JSONException {
        title = json.getString("title");
        url = json.getString("url");
        source = json.optString("source", "");
        time = json.optString("time", "");
        imageUrl = json.optString("imageUrl", "");
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
