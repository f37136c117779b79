/*
 * Holds the cursor ids and the deprecation warning of a media reply as raw strings. Media keeps
 * one instance per reply, set through setPagination.
 */
package com.taldavex.smarttrend.model.instagram;

/**
 * Paging cursors of a media reply. Parsed but not read yet.
 */
public class Pagination {
    private String nextMaxTagId;
    private String deprecationWarning;
    private String nextMaxId;
    private String nextMinId;
    private String minTagId;

    public void setNextMaxTagId(String nextMaxTagId) {
        this.nextMaxTagId = nextMaxTagId;
    }

    public void setDeprecationWarning(String deprecationWarning) {
        this.deprecationWarning = deprecationWarning;
    }

    public void setNextMaxId(String nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public void setNextMinId(String nextMinId) {
        this.nextMinId = nextMinId;
    }

    public void setMinTagId(String minTagId) {
        this.minTagId = minTagId;
    }
}
