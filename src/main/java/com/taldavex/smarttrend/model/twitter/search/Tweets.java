package com.taldavex.smarttrend.model.twitter.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Tweet検索結果を保持するクラス
 *
 *
 */
public class Tweets {
    private SearchMeta searchMedia;
    private List<Status> statuses = new ArrayList<Status>();

    /**
     * The getter is named getSearchMedia and the setter setSearchMeta; both read and write this
     * one field.
     */
    public SearchMeta getSearchMedia() {return searchMedia;};
    public void setSearchMeta(SearchMeta searchMedia) {this.searchMedia = searchMedia;};
    public List<Status> getStatuses() {return statuses;};
    public void addStatuses(Status status) {
        statuses.add(status);
    }
}
