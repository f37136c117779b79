/*
 * The author of a tweet, with ids, names, location, description and profile image addresses.
 * Status holds one through setUser and getUser. It shares the simple name User with the Instagram
 * model class, so a file that uses both must qualify one of them.
 */
package com.taldavex.smarttrend.model.twitter.search;

/**
 * The author of a tweet.
 */
public class User {
    /**
     * A numeric id and its string form id_str are set through separate setters, and neither is
     * derived from the other.
     */
    private long id;
    private String id_str;
    private String name;
    private String screen_name;
    private String location;
    private String description;
    private String url;
    private String profile_image_url;
    private String profile_image_url_https;

    public void setId(long id) {
        this.id = id;
    }

    public void setId_str(String id_str) {
        this.id_str = id_str;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the address exactly as set; the https form is kept in a separate field with its own
     * setter.
     */
    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setProfile_image_url_https(String profile_image_url_https) {
        this.profile_image_url_https = profile_image_url_https;
    }
}
