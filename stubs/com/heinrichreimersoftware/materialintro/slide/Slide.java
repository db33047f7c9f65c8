/*
 * Stand-in for material-intro's Slide (com.heinrichreimersoftware.materialintro): one page of the
 * intro - its fragment, its colours and whether the intro may go past it.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

public interface Slide {
    Fragment getFragment();

    int getBackground();

    int getBackgroundDark();

    boolean canGoForward();
}
