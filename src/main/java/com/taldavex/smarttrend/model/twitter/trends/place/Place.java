package com.taldavex.smarttrend.model.twitter.trends.place;

import java.util.ArrayList;
import java.util.List;

/**
 * The trends of one place.
 */
public class Place {
    private String asOf;
    private String createdAt;
    private List<Location> locations;
    // Empty rather than null, since an empty response sets no trends.
    private List<Trend> trends = new ArrayList<Trend>();

    public void setAsOf(String asOf) {
        this.asOf = asOf;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public List<Trend> getTrends() {
        return trends;
    }

    public void setTrends(List<Trend> trends) {
        this.trends = trends;
    }
}
