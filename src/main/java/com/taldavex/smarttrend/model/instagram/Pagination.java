package com.taldavex.smarttrend.model.instagram;

/**
 * Paging cursors of a media reply. Parsed but not read yet.
 */
public class Pagination {
    private String nextMaxTagId;
    /**
     * From the JSON key "deprecation_warning".
     */
    private String descriptionWarning;
    private String nextMaxId;
    private String nextMinId;
    private String minTagId;

    public void setNextMaxTagId(String nextMaxTagId) {
        this.nextMaxTagId = nextMaxTagId;
    }

    public void setDescriptionWarning(String descriptionWarning) {
        this.descriptionWarning = descriptionWarning;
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
