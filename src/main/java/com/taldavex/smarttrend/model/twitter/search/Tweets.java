/*
 * Collects Status entries with an optional SearchMeta; the list starts empty, grows through
 * addStatuses, and getStatuses returns the same list, not a copy.
 */
package com.taldavex.smarttrend.model.twitter.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Tweet検索結果を保持するクラス
 *
 *
 */
public class Tweets {
    private SearchMeta searchMeta;
    private List<Status> statuses = new ArrayList<Status>();

    public SearchMeta getSearchMeta() {return searchMeta;};
    public void setSearchMeta(SearchMeta searchMeta) {this.searchMeta = searchMeta;};
    public List<Status> getStatuses() {return statuses;};
    public void addStatuses(Status status) {
        statuses.add(status);
    }
}
