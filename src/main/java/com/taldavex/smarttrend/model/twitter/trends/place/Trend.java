package com.taldavex.smarttrend.model.twitter.trends.place;

import com.taldavex.smarttrend.model.Ranked;

/**
 * One trend of a place. Passed to the tweet list as an intent extra.
 */
public class Trend extends Ranked {
    private static final long serialVersionUID = 1480114833447234726L;

    private String name;
    private String promotedContent;
    private String query;
    private String url;
    // Image and text of the most retweeted image tweet, set after the trend is parsed.
    private String imageUrl;
    private String tweet;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromotedContent(String promotedContent) {
        this.promotedContent = promotedContent;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTweet() {
        return tweet;
    }

    public void setTweet(String tweet) {
        this.tweet = tweet;
    }
}
