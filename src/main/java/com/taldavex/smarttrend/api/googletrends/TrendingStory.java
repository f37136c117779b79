/*
 * Holds one trending story summary; id and title are required, a missing image gives an Image with
 * empty fields, and the rank inherited from Ranked is set later by HotTopics.addAllTopics.
 */
package com.taldavex.smarttrend.api.googletrends;

import com.taldavex.smarttrend.model.Ranked;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A summary of one trending story.
 */
public class TrendingStory extends Ranked {

    private String id;
    // comma-joined entity names, e.g. "A, B"
    private String title;
    private Image image;

    public TrendingStory(JSONObject json) throws JSONException {
        id = json.getString("id");
        title = json.getString("title");
        // optJSONObject returns null for a missing or non-object image, which Image treats as
        // empty.
        image = new Image(json.optJSONObject("image"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    /**
     * The story's picture. Both fields are "" when missing.
     */
    public static class Image {

        private String imgUrl = "";
        private String source = "";

        Image(JSONObject json) {
            if (json != null) {
                imgUrl = json.optString("imgUrl", "");
                // protocol-relative url
                if (imgUrl.startsWith("//")) {
                    imgUrl = "http:" + imgUrl;
                }
                source = json.optString("source", "");
            }
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSource() {
            return source;
        }
    }
}
