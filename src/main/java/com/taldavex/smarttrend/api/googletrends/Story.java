/*
 * Sorts a story's widgets by type: entries typed relating_stories become RelatingStories with
 * their articles, and any other type a plain Widget, keeping the reply's order.
 */
package com.taldavex.smarttrend.api.googletrends;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One story with its widgets.
 */
public class Story {

    private List<Widget> widgets = new ArrayList<>();

    public Story(JSONObject json) throws JSONException {
        // optJSONArray gives null when widgets is missing or not an array, which leaves an empty
        // list instead of throwing.
        JSONArray widgetArray = json.optJSONArray("widgets");
        if (widgetArray != null) {
            for (int i = 0; i < widgetArray.length(); i++) {
                JSONObject widget = widgetArray.getJSONObject(i);
                if (RelatingStories.TYPE.equals(widget.optString("type"))) {
                    widgets.add(new RelatingStories(widget));
                } else {
                    widgets.add(new Widget(widget));
                }
            }
        }
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
