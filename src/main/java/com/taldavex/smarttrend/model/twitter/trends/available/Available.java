package com.taldavex.smarttrend.model.twitter.trends.available;

import java.io.Serializable;

/**
 * A place Twitter has trends for. Saved to a file as the selected country or city.
 */
public class Available implements Serializable {
    private static final long serialVersionUID = 6095048635294013381L;

    // PlaceType codes used by Twitter.
    public static final int CODE_TOWN = 7;
    public static final int CODE_COUNTRY = 12;
    public static final int CODE_SUPERNAME = 19;

    private String name;
    private PlaceType type;
    private int parentId;
    private int woeid;
    private String country;
    private String countryCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(PlaceType type) {
        this.type = type;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getWoeid() {
        return woeid;
    }

    public void setWoeid(int woeid) {
        this.woeid = woeid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isCountry() {
        return type.getCode() == CODE_COUNTRY;
    }

    public boolean isCity() {
        return type.getCode() == CODE_TOWN;
    }

    public boolean isWorld() {
        return type.getCode() == CODE_SUPERNAME;
    }

    /**
     * Places are equal when their WOEIDs match, so a place read back from the file is found in a
     * list built from the server response.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return woeid == ((Available) o).woeid;
    }

    @Override
    public int hashCode() {
        return woeid;
    }
}
