/*
 * Values are fixed by the constructor, since the class has no setters; Data stores instances under
 * a VideoType key.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;

/**
 * One variant of a post's video.
 */
public class Video implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private int width;
    private int height;

    /**
     * Width and height are kept as given; only the url has a getter.
     */
    public Video(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }
}
