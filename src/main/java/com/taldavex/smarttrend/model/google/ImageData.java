/*
 * Holds one image search result as plain strings, set one by one through setters and read back
 * through getters. Width and height stay strings exactly as received, so a caller that needs
 * numbers has to parse them itself. Being Serializable, an instance can be put into an Intent or
 * Bundle as an extra.
 */
package com.taldavex.smarttrend.model.google;

import java.io.Serializable;

/**
 * One result of the image search.
 */
public class ImageData implements Serializable {
    /**
     * Fixed version id; changing it makes copies serialized earlier fail to load with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String gSearchResultClass;
    private String width;
    private String height;
    private String imageId;
    private String tbWidth;
    private String tbHeight;
    /**
     * Both unescapedUrl and url are kept, but only unescapedUrl has a getter, so readers outside
     * the class get the image address from this field.
     */
    private String unescapedUrl;
    private String url;
    private String visibleUrl;
    private String title;
    /**
     * title and titleNoFormatting are stored separately and nothing here converts one into the
     * other, so the caller chooses which to show by picking the getter.
     */
    private String titleNoFormatting;
    private String originalContextUrl;
    private String content;
    private String contentNoFormatting;
    private String tbUrl;

    /**
     * The setter keeps the name as written, setgSearchResultClass, so code that calls it by name
     * must use that exact spelling.
     */
    public void setgSearchResultClass(String gSearchResultClass) {
        this.gSearchResultClass = gSearchResultClass;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setTbWidth(String tbWidth) {
        this.tbWidth = tbWidth;
    }

    public void setTbHeight(String tbHeight) {
        this.tbHeight = tbHeight;
    }

    public String getUnescapedUrl() {
        return unescapedUrl;
    }

    public void setUnescapedUrl(String unescapedUrl) {
        this.unescapedUrl = unescapedUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisibleUrl(String visibleUrl) {
        this.visibleUrl = visibleUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleNoFormatting() {
        return titleNoFormatting;
    }

    public void setTitleNoFormatting(String titleNoFormatting) {
        this.titleNoFormatting = titleNoFormatting;
    }

    public String getOriginalContextUrl() {
        return originalContextUrl;
    }

    public void setOriginalContextUrl(String originalContextUrl) {
        this.originalContextUrl = originalContextUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentNoFormatting() {
        return contentNoFormatting;
    }

    public void setContentNoFormatting(String contentNoFormatting) {
        this.contentNoFormatting = contentNoFormatting;
    }

    public String getTbUrl() {
        return tbUrl;
    }

    public void setTbUrl(String tbUrl) {
        this.tbUrl = tbUrl;
    }
}
