/*
 * Holds the snippet part of a video or playlist item. Thumbnails are kept in a map keyed by the
 * JSON size name. getImageUrl turns a missing size into an empty string rather than null.
 * resourceId may stay null, and getResourceId then returns null.
 */
package com.taldavex.smarttrend.model.youtube;

import java.util.HashMap;
import java.util.Map;

/**
 * Snippet part of a YouTube video or playlist item.
 */
public class Snippet {
    private String publishedAt;
    private String channelId;
    private String title;
    private String description;
    /**
     * Starts empty, so getImageUrl works before setThumbnails is called. setThumbnails replaces
     * the map with the one given, and it must not be given null, because getImageUrl calls get on
     * it.
     */
    private Map<String, Thumbnail> thumbnails = new HashMap<>();
    private String channelTitle;
    private String categoryId;
    private ResourceId resourceId;

    public Snippet() {
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keyed by Thumbnail.Type.getKey().
     */
    public void setThumbnails(Map<String, Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * Returns "" when there is no thumbnail of that type.
     */
    public String getImageUrl(Thumbnail.Type type) {
        // For example, with only "default" and "high" in the map, getImageUrl(Type.MEDIUM) looks
        // up "medium", finds null and returns "".
        Thumbnail thumbnail = thumbnails.get(type.getKey());
        return thumbnail != null ? thumbnail.getUrl() : "";
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setResourceId(ResourceId resourceId) {
        this.resourceId = resourceId;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }
}
