/*
 * One picture size with its address and pixel dimensions. Data keeps these in a map keyed by size
 * name, and only the address has a getter.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;

/**
 * One size of a post's picture.
 */
public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
