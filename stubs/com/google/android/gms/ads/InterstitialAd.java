/*
 * Stand-in for play-services-ads' InterstitialAd (com.google.android.gms.ads), a plain ad service:
 * no ad is ever loaded, so isLoaded() stays false and show() never runs the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
