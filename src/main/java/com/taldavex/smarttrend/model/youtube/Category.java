/*
 * Plain holder for one category entry: kind, eTag, id and its snippet, each set through a setter
 * and not read back here.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * One YouTube video category.
 */
public class Category {
    private String kind;
    private String eTag;
    private String id;
    private CategorySnippet snippet;

    public Category() {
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

    public void setSnippet(CategorySnippet snippet) {
        this.snippet = snippet;
    }
}
