/*
 * Represents one post with its media, counts, caption, author and like state. Images and videos
 * are held in maps, so a caller picks a size or variant by key. Videos are added one at a time
 * through addVideo and looked up with a VideoType, so the key passed to addVideo must match that
 * type's getKey.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One Instagram post.
 */
public class Data implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attribution;
    /**
     * Keyed by VideoType.getKey().
     */
    private Map<String, Video> videos = new HashMap<String, Video>();
    private Comments comments;
    private Likes likes;
    private String filter;
    private String createdTime;
    private String link;
    /**
     * Keyed "low_resolution", "thumbnail" and "standard_resolution".
     */
    private Map<String, Image> images;
    /**
     * Starts as an empty Caption, so getCaption is non-null before parsing; setCaption can still
     * replace it with null.
     */
    private Caption caption = new Caption();
    /**
     * "image" or "video".
     */
    private String type;
    private String id;
    private boolean userHasLiked;
    private User user;

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void addVideo(String key, Video video) {
        videos.put(key, video);
    }

    /**
     * Returns null when no video was stored under type.getKey().
     */
    public Video getVideo(VideoType type) {
        return videos.get(type.getKey());
    }

    /**
     * Comparing with the constant first gives false rather than an exception when type is null,
     * and false for any other value such as "image".
     */
    public boolean isVideo() {
        return "video".equals(type);
    }

    /**
     * Returned as stored, and null until setComments is called.
     */
    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public Likes getLikes() {
        return likes;
    }

    public void setLikes(Likes likes) {
        this.likes = likes;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returned as stored, and null until setImages is called.
     */
    public Map<String, Image> getImages() {
        return images;
    }

    public void setImages(Map<String, Image> images) {
        this.images = images;
    }

    public Caption getCaption() {
        return caption;
    }

    public void setCaption(Caption caption) {
        this.caption = caption;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUserHasLiked() {
        return userHasLiked;
    }

    public void setUserHasLiked(boolean userHasLiked) {
        this.userHasLiked = userHasLiked;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
