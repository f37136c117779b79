/*
 * Plain holder for one region entry: kind, eTag, id and snippet, each filled by its setter and not
 * read here.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * One YouTube region.
 */
public class Region {
    private String kind;
    private String eTag;
    private String id;
    private RegionSnippet snippet;

    public Region() {
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSnippet(RegionSnippet snippet) {
        this.snippet = snippet;
    }
}
