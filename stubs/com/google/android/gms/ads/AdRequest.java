package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads request, built with its Builder; it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
