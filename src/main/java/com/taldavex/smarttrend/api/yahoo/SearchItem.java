/*
 * Holds a search result's title, image URL and view count, all set once by the constructor and
 * exposed only through getters.
 */
package com.taldavex.smarttrend.api.yahoo;

public class SearchItem {
    private String title;
    private String imgUrl;
    private String viewCount;

    public SearchItem(String title, String imgUrl, String viewCount) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.viewCount = viewCount;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

}
