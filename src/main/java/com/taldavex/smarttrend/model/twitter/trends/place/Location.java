package com.taldavex.smarttrend.model.twitter.trends.place;

/**
 * A location a trend list belongs to.
 */
public class Location {
    private String name;
    private int woeId;

    public void setName(String name) {
        this.name = name;
    }

    public void setWoeId(int woeId) {
        this.woeId = woeId;
    }
}
