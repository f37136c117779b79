/*
 * Plain stand-in for the Google Mobile Ads SDK class of the same name. It shows no ads and makes
 * no request. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
