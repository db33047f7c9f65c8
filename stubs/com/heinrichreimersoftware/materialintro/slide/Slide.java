/*
 * Stand-in for material-intro's Slide (com.heinrichreimersoftware.materialintro): one page of the
 * intro - its fragment, its colours and whether the intro may go past it.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

public abstract class Slide {
    final Fragment fragment;
    final int background;
    final int backgroundDark;

    Slide(Fragment fragment, int background, int backgroundDark) {
        this.fragment = fragment;
        this.background = background;
        this.backgroundDark = backgroundDark;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getBackground() {
        return background;
    }

    public int getBackgroundDark() {
        return backgroundDark;
    }

    public boolean canGoForward() {
        return true;
    }
}
