/*
 * One tweet with its ids, text, source, author, counts and media entities. Readers take the text,
 * author, retweet count and entities through getters. Entities stays non-null unless setEntities
 * is given null, so callers can read it without a check.
 */
package com.taldavex.smarttrend.model.twitter.search;

/**
 * One tweet of a search result.
 */
public class Status {
    private MetaData metaData;
    private long id;
    private String id_str;
    private String text;
    private String source;
    private User user;
    private int retweet_count;
    private int favorite_count;
    // The parser sets entities only when the tweet has media, so callers get an empty one otherwise.
    private Entities entities = new Entities();

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId_str(String id_str) {
        this.id_str = id_str;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns 0, the int default, when the parser did not set it.
     */
    public int getRetweet_count() {
        return retweet_count;
    }

    public void setRetweet_count(int retweet_count) {
        this.retweet_count = retweet_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    /**
     * Returns the empty default Entities for a tweet without media, or the parsed one otherwise.
     */
    public Entities getEntities() {
        return entities;
    }

    public void setEntities(Entities entities) {
        this.entities = entities;
    }
}
