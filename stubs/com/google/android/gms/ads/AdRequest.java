/*
 * Stand-in for play-services-ads' AdRequest (com.google.android.gms.ads): a request for an ad, made
 * by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
