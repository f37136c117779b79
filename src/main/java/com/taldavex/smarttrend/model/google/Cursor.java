package com.taldavex.smarttrend.model.google;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paging state of an image search reply.
 */
public class Cursor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resultCount;
    private ArrayList<Page> pages = new ArrayList<Page>();
    private String estimatedResultCount;
    // index in pages of the page just returned
    private int currentPageIndex;
    private String moreResultsUrl;
    private String searchResultTime;

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public void setEstimatedResultCount(String estimatedResultCount) {
        this.estimatedResultCount = estimatedResultCount;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public void setMoreResultsUrl(String moreResultsUrl) {
        this.moreResultsUrl = moreResultsUrl;
    }

    public void setSearchResultTime(String searchResultTime) {
        this.searchResultTime = searchResultTime;
    }

    /**
     * Whether a page follows the current one. False for an empty cursor.
     */
    public boolean nextPage() {
        return currentPageIndex + 1 < pages.size();
    }

    /**
     * Call only when nextPage() is true.
     */
    public Page getNextPage() {
        return pages.get(currentPageIndex + 1);
    }
}
