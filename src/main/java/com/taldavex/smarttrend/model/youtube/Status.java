/*
 * Mutable privacyStatus string; the no-argument constructor starts it at the StatusType.PRIVATE
 * status string, and the setter accepts any value.
 */
package com.taldavex.smarttrend.model.youtube;

public class Status {
    private String privacyStatus;

    public Status() {
        this.privacyStatus = StatusType.PRIVATE.getStatus();
    }

    public Status(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public String getPrivacyStatus() {
        return privacyStatus;
    }
}
