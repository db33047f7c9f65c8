/*
 * Stand-in for material-intro's IntroActivity (com.heinrichreimersoftware.materialintro), which no
 * registry serves for this support-library era. Shows the added slides in a ViewPager over each
 * slide's background colour, with a back and a next button. Next moves on only when the current
 * slide can go forward, and on the last slide finishes with RESULT_OK; a swipe past a slide that
 * cannot go forward is turned back to it.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pager and both buttons in onCreate, so addSlide only works after super.onCreate has
 * run in the subclass. Each addSlide refreshes the adapter and calls updateNavigation, which
 * recolours the screen and sets the button labels and states for the current page. A slide that
 * cannot go forward blocks the next button on that page, and a swipe beyond it sends the pager
 * back to it.
 */
public class IntroActivity extends AppCompatActivity {
    private final List<Slide> slides = new ArrayList<>();
    private LinearLayout root;
    private ViewPager pager;
    private Button buttonBack;
    private Button buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(ViewCompat.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < position; i++) {
                    if (!slides.get(i).canGoForward()) {
                        pager.setCurrentItem(i);
                        return;
                    }
                }
                updateNavigation();
            }
        });
        buttonBack = new Button(this);
        buttonBack.setText("Back");
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        buttonNext = new Button(this);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (!slides.get(position).canGoForward()) return;
                if (position == slides.size() - 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    pager.setCurrentItem(position + 1);
                }
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(buttonBack, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(buttonNext, new LinearLayout.LayoutParams(0, -2, 1));
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        updateNavigation();
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNext.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the current slide's colours and whether next may be pressed. */
    void updateNavigation() {
        int position = pager.getCurrentItem();
        Slide slide = slides.get(position);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        if (Build.VERSION.SDK_INT >= 21 && slide.getBackgroundDark() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
        buttonNext.setText(position == slides.size() - 1 ? "Done" : "Next");
        buttonNext.setEnabled(slide.canGoForward());
        buttonBack.setEnabled(position > 0);
    }
}
