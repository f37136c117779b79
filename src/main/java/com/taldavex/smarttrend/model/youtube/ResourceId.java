package com.taldavex.smarttrend.model.youtube;

/**
 * The video a playlist item points to.
 */
public class ResourceId {
    private String videoId;
    private String kind;

    public ResourceId(String videoId, String kind) {
        this.videoId = videoId;
        this.kind = kind;
    }

    public String getVideoId() {
        return videoId;
    }
}
