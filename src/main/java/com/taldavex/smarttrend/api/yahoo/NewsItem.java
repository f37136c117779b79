/*
 * Plain holder for one Yahoo! news result, filled field by field; the class has only setters, and
 * any field that is never set stays null.
 */
package com.taldavex.smarttrend.api.yahoo;

/**
 * One Yahoo! news search result.
 */
public class NewsItem {
    private String title;
    private String imgUrl;
    private String link;
    private String desc;
    private String date;
    private String source;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
