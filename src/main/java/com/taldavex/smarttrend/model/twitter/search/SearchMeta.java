/*
 * Keeps the paging fields of a search reply: the max and since ids as numbers and as strings, plus
 * next_results and refresh_url. Values are stored exactly as passed, and nothing links the long
 * ids to their string forms.
 */
package com.taldavex.smarttrend.model.twitter.search;

/**
 * The search_metadata of a search result.
 */
public class SearchMeta {
    private long max_id;
    private String max_id_str;
    private String next_results;
    private String refresh_url;
    private long since_id;
    private String since_id_str;

    public void setMax_id(long max_id) {
        this.max_id = max_id;
    }

    public void setMax_id_str(String max_id_str) {
        this.max_id_str = max_id_str;
    }

    public void setNext_results(String next_results) {
        this.next_results = next_results;
    }

    public void setRefresh_url(String refresh_url) {
        this.refresh_url = refresh_url;
    }

    public void setSince_id(long since_id) {
        this.since_id = since_id;
    }

    public void setSince_id_str(String since_id_str) {
        this.since_id_str = since_id_str;
    }
}
