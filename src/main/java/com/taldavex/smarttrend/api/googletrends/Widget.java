package com.taldavex.smarttrend.api.googletrends;

import org.json.JSONObject;

/**
 * A widget of a story. Widgets of unknown type stay plain.
 */
public class Widget {

    private String type;

    public Widget(JSONObject json) {
        type = json.optString("type");
    }
}
