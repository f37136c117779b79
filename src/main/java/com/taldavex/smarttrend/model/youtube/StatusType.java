/*
 * Maps each privacy status constant to the lowercase API string, which getStatus returns.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * privacyStatus values of the YouTube API.
 */
public enum StatusType {
    PRIVATE("private"),
    PUBLIC("public"),
    UNLISTED("unlisted");

    private String status;

    StatusType(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
