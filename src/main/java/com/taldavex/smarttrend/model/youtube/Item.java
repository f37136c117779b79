/*
 * One video or playlist item, built part by part through setters: snippet, contentDetails, status
 * and statistics each stay null until set, and only the snippet can be read back. The rank comes
 * from Ranked and is given by VideoResult.addItems from the item's position.
 */
package com.taldavex.smarttrend.model.youtube;

import com.taldavex.smarttrend.model.Ranked;

/**
 * One YouTube video or playlist item.
 */
public class Item extends Ranked {
    private String kind;
    private String etag;
    private String id;
    private Snippet snippet;
    private ContentDetails contentDetails;
    private Status status;
    private Statistics statistics;

    public Item() {
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }
}
