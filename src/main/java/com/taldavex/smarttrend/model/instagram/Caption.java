/*
 * Holds a post's caption text with its creation time, author and id. Data starts with an empty
 * Caption, so getText can return null when no caption text was set.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;

/**
 * Caption of a post.
 */
public class Caption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String createdTime;
    private String text;
    private From from;
    private String id;

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }
}
