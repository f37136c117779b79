package com.taldavex.smarttrend.model.youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube search result. Only the ids of the hits (video or playlist) are kept.
 */
public class SearchResult extends BaseData {
    private String kind;
    private String etag;
    private String nextPageToken = "";
    private String prevPageToken = "";
    private PageInfo pageInfo;
    private List<String> videoIds = new ArrayList<>();

    public SearchResult() {
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setPrevPageToken(String prevPageToken) {
        this.prevPageToken = prevPageToken;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setVideoIds(List<String> videoIds) {
        this.videoIds = videoIds;
    }

    /**
     * Never null; empty when nothing was found.
     */
    public List<String> getVideoIds() {
        return videoIds;
    }
}
