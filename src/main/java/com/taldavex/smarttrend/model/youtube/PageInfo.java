package com.taldavex.smarttrend.model.youtube;

/**
 * Paging counts of a YouTube list response.
 */
public class PageInfo {
    private int totalResults;
    private int resultsPerPage;

    public PageInfo(int totalResults, int resultsPerPage) {
        this.totalResults = totalResults;
        this.resultsPerPage = resultsPerPage;
    }
}
