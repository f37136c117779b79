/*
 * Read-only holder for channelId, title and an assignable flag; the empty constructor fills empty
 * strings and false, while the other constructor stores whatever it gets, nulls included.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * YouTube人気カテゴリ情報
 *
 *
 */
public class CategorySnippet {
    private String channelId;
    private String title;
    private boolean assignable;
    public CategorySnippet() {
        this.channelId = "";
        this.title = "";
        this.assignable = false;
    }
    public CategorySnippet(String channelId, String title, boolean assignable) {
        this.channelId = channelId;
        this.title = title;
        this.assignable = assignable;
    }
    public String getChannelId() {
        return channelId;
    }
    public String getTitle() {
        return title;
    }
    public boolean isAssignable() {
        return assignable;
    }
}
