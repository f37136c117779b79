/*
 * Collects the items of a video or playlist item list, together with its paging data. addItems can
 * be called once per fetched page, and each call continues the numbering where the list stopped,
 * so ranks run on across pages.
 */
package com.taldavex.smarttrend.model.youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube video (or playlist item) list.
 */
public class VideoResult extends BaseData {
    private String kind;
    private String etag;
    private String nextPageToken;
    private PageInfo pageInfo;
    private List<Item> items = new ArrayList<>();

    public VideoResult() {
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

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Appends the items and ranks them by position, starting at 1.
     */
    public void addItems(List<Item> newItems) {
        for (Item item : newItems) {
            // The rank is taken before the add, so it is the new position counted from 1. For
            // example, with 20 items already held, the next item gets 21.
            item.setRank(items.size() + 1);
            items.add(item);
        }
    }

    /**
     * The live list, never null.
     */
    public List<Item> getItems() {
        return items;
    }
}
