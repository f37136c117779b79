/*
 * Holds the rank, title and link of one ranking keyword, each set through its setter; nothing here
 * reads them back.
 */
package com.taldavex.smarttrend.model.yahoo;

/**
 * One keyword of the Yahoo! real-time ranking.
 */
public class RankData {
    private int rank;
    private String title;
    private String link;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
