/*
 * Holds one tweet scraped from a real-time search results page, filled field by field through
 * setters by the parser in YahooAPI. The string fields start as empty strings, so a field the
 * parser never sets, such as the image or the retweet count, reads as "" rather than null.
 * dataTime starts at 0 and isBest starts at false.
 */
package com.taldavex.smarttrend.api.yahoo;

/**
 * リアルタイム検索のツイート
 *
 */
public class RealTimeTweet {
    /**
     * Numeric value parsed from the tweet's data-time attribute; it stays 0 until setDataTime is
     * called.
     */
    private long dataTime;

    /**
     * Raw inner HTML of the tweet's h2 element, so any inline tags inside the comment stay in the
     * string.
     */
    private String comment = "";

    // アイコン情報
    private String iconLink = "";
    private String iconSrc = "";
    private boolean isBest;

    // ユーザー名
    private String commentUser = "";

    // 投稿日時
    private String date = "";

    // メイン画像情報
    private String imgSrc = "";
    /**
     * imgLink and imgSrc stay empty when no main-img paragraph appears before the next tweet's
     * div.
     */
    private String imgLink = "";

    // リツイート数
    private String reTweetNum = "";

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public void setIsBest(boolean isBest) {
        this.isBest = isBest;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public boolean isBest() {
        return isBest;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReTweetNum() {
        return reTweetNum;
    }

    public void setReTweetNum(String reTweetNum) {
        this.reTweetNum = reTweetNum;
    }

}
