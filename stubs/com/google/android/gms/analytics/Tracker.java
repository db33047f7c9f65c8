/*
 * Stand-in for Google Analytics' Tracker: an analytics service is not rebuilt here. The app only
 * keeps a tracker; this one records nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
