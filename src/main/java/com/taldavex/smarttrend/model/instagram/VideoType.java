package com.taldavex.smarttrend.model.instagram;

/**
 * Video variants read from a post. The parser requires every key listed here.
 */
public enum VideoType {
    LOW_BANDWIDTH("low_bandwidth");

    private final String key;

    VideoType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
