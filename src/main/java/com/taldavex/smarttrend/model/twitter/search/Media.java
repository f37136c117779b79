/*
 * Describes the first media entry of a tweet: its ids, addresses, type and a map of named sizes.
 * Sizes are added one at a time with putSize, and a later put with the same key replaces the
 * earlier Size.
 */
package com.taldavex.smarttrend.model.twitter.search;

import java.util.HashMap;
import java.util.Map;

/**
 * The first media entry of a tweet.
 */
public class Media {
    /**
     * The id is kept both as a long and as the id_str string, set through separate setters, and
     * nothing here checks that they agree.
     */
    private long id;
    private String id_str;
    private String media_url;
    private String media_url_https;
    private String url;
    private String display_url;
    private String expanded_url;
    private String type;
    // Keyed "medium", "thumb", "large" and "small", as in the JSON.
    private Map<String, Size> sizes = new HashMap<String, Size>();

    public void setId(long id) {
        this.id = id;
    }

    public void setId_str(String id_str) {
        this.id_str = id_str;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setMedia_url_https(String media_url_https) {
        this.media_url_https = media_url_https;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDisplay_url(String display_url) {
        this.display_url = display_url;
    }

    public void setExpanded_url(String expanded_url) {
        this.expanded_url = expanded_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Uses the key exactly as passed, so lookups later need the same spelling as in the JSON.
     */
    public void putSize(String key, Size size) {
        sizes.put(key, size);
    }
}
