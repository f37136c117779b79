/*
 * Models one daily trend with its text, picture, publication date, traffic and attached news
 * articles, and takes its rank and medal checks from Ranked. The news list must be set with
 * setNewsItems before setNewsImageUrls copies image addresses onto its entries by position.
 */
package com.taldavex.smarttrend.model.google;

import com.taldavex.smarttrend.model.Ranked;

import java.util.Calendar;
import java.util.List;

/**
 * One daily trend of the hot-trends feed. Passed to RelatingNewsTab through an Intent.
 */
public class Item extends Ranked {
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String link;
    /**
     * Starts as "" rather than null, so getPubDate returns a non-null string until a caller sets
     * null explicitly.
     */
    private String pubDate = "";
    // "" when the feed has no picture
    private String picture = "";
    private String pictureSource;
    private String approxTraffic;
    /**
     * Null until setNewsItems is called; getNewsItems returns it as is, and setNewsImageUrls needs
     * it to be set.
     */
    private List<NewsItem> newsItems;
    private Calendar calendar;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPictureSource() {
        return pictureSource;
    }

    public void setPictureSource(String pictureSource) {
        this.pictureSource = pictureSource;
    }

    public void setApproxTraffic(String approxTraffic) {
        this.approxTraffic = approxTraffic;
    }

    public List<NewsItem> getNewsItems() {
        return newsItems;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        this.newsItems = newsItems;
    }

    /**
     * Copies each url to the news item at the same index.
     */
    public void setNewsImageUrls(List<String> urls) {
        // Loops to the shorter of the two lists, so extra urls are dropped and extra news items
        // keep their old imageUrl; for example, 3 urls and 2 news items set only indices 0 and 1.
        for (int i = 0; i < Math.min(urls.size(), newsItems.size()); i++) {
            newsItems.get(i).setImageUrl(urls.get(i));
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
