package com.taldavex.smarttrend.api.googletrends;

/**
 * A country of the hot-trends feed.
 */
public class Region {

    private String id;
    private String name;

    public Region(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
