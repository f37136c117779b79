/*
 * A serializable news article with title, snippet, link, source and image address. Item holds a
 * list of these, so this class must stay Serializable for an Item to be serialized along with its
 * news.
 */
package com.taldavex.smarttrend.model.google;

import java.io.Serializable;

/**
 * A news article attached to a daily trend (ht:news_item).
 */
public class NewsItem implements Serializable {
    /**
     * Fixed version id, so serialized copies still load.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String snippet;
    private String itemUrl;
    private String itemSource;
    // og:image of the article page, set after the feed is read
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemSource() {
        return itemSource;
    }

    public void setItemSource(String itemSource) {
        this.itemSource = itemSource;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Item.setNewsImageUrls calls this once for each list position it covers.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
