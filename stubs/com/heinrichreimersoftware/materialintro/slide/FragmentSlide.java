/*
 * Stand-in for material-intro's FragmentSlide (com.heinrichreimersoftware.materialintro): a slide
 * showing the given fragment; a SlideFragment decides whether the intro may go past it.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

/**
 * Hands the builder's fragment and colours to Slide; a fragment that is not a SlideFragment never
 * blocks going forward.
 */
public class FragmentSlide extends Slide {
    private FragmentSlide(Builder builder) {
        super(builder.fragment, builder.background, builder.backgroundDark);
    }

    @Override
    public boolean canGoForward() {
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoForward();
    }

    public static class Builder {
        private Fragment fragment;
        private int background;
        private int backgroundDark;

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public FragmentSlide build() {
            return new FragmentSlide(this);
        }
    }
}
