/*
 * Holds a video's contentDetails values, all fixed by the constructor with no setters. duration,
 * dimension, definition and caption stay as the API strings; only licensedContent is a boolean.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * contentDetails part of a YouTube video.
 */
public class ContentDetails {
    private String duration;
    private String dimension;
    private String definition;
    private String caption;
    private boolean licensedContent;

    public ContentDetails(String duration, String dimension, String definition, String caption,
            boolean licensedContent) {
        this.duration = duration;
        this.dimension = dimension;
        this.definition = definition;
        this.caption = caption;
        this.licensedContent = licensedContent;
    }
}
