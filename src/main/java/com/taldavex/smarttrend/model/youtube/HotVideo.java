/*
 * Holds one hot video as read from a feed. Every field is a String, including the counts and the
 * length, so nothing is parsed or formatted here. The rank comes from Ranked and is set by the
 * list that holds the video: HotVideos numbers it by position. id, totalViewCount, commentCount,
 * shareUrl, publishedTime and channelUrl have setters only.
 */
package com.taldavex.smarttrend.model.youtube;

import com.taldavex.smarttrend.model.Ranked;

/**
 * One recently hot YouTube video. All texts come from the feed as they are.
 */
public class HotVideo extends Ranked {
    private String id;
    private String title;
    private String url;
    private String imgUrl;
    /**
     * Raw feed text rather than a number, so any grouping or units stay as delivered; callers show
     * or compare it as a string.
     */
    private String dailyViewCount;
    private String totalViewCount;
    private String commentCount;
    private String userName;
    /**
     * Also raw text, not converted to seconds.
     */
    private String length;
    private String shareUrl;
    private String publishedTime;
    private String channelUrl;

    /**
     * Fields stay null until their setters run, so each getter may return null.
     */
    public HotVideo() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDailyViewCount() {
        return dailyViewCount;
    }

    public void setDailyViewCount(String dailyViewCount) {
        this.dailyViewCount = dailyViewCount;
    }

    public void setTotalViewCount(String totalViewCount) {
        this.totalViewCount = totalViewCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPublishedTime(String publishedTime) {
        this.publishedTime = publishedTime;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }
}
