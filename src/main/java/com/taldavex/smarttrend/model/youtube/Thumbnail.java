package com.taldavex.smarttrend.model.youtube;

/**
 * One thumbnail image of a YouTube video.
 */
public class Thumbnail {
    private String url;
    private int width;
    private int height;

    public Thumbnail(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Thumbnail sizes, by their key in the "thumbnails" JSON object.
     */
    public enum Type {
        DEFAULT("default"),
        MEDIUM("medium"),
        HIGH("high");

        private String key;

        Type(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
