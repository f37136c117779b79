/*
 * Parses a story widget of type relating_stories: Widget records the type, then each entry of the
 * required articles array becomes an Article in reply order.
 */
package com.taldavex.smarttrend.api.googletrends;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The related-articles widget of a story.
 */
public class RelatingStories extends Widget {

    /**
     * Package-private so that Story can match widget types against it.
     */
    static final String TYPE = "relating_stories";

    private List<Article> articles = new ArrayList<>();

    public RelatingStories(JSONObject json) throws JSONException {
        super(json);
        JSONArray articleArray = json.getJSONArray("articles");
        for (int i = 0; i < articleArray.length(); i++) {
            articles.add(new Article(articleArray.getJSONObject(i)));
        }
    }

    public List<Article> getArticles() {
        return articles;
    }
}
