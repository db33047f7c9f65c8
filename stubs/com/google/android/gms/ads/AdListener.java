/*
 * Stand-in for play-services-ads' AdListener (com.google.android.gms.ads): the ad callbacks the app
 * overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
