/*
 * Stand-in for material-intro's SlideFragment (com.heinrichreimersoftware.materialintro): a slide's
 * fragment that says whether the intro may go past it and asks the intro to refresh its buttons.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    public boolean canGoForward() {
        return true;
    }

    public void updateNavigation() {
        ((IntroActivity) getActivity()).updateNavigation();
    }
}
