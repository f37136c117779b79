package com.taldavex.smarttrend.model.twitter.search;

/**
 * One size of a media entry.
 */
public class Size {
    private int w;
    private int h;
    private String resize;

    public Size(int w, int h, String resize) {
        this.w = w;
        this.h = h;
        this.resize = resize;
    }
}
