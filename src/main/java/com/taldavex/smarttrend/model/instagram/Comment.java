/*
 * One post comment with its text, author and id. The field and setter keep the underscore name
 * created_time, so code must call setCreated_time, unlike Caption's setCreatedTime.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;

/**
 * One comment on a post.
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String created_time;
    private String text;
    private From from;
    private String id;

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }
}
