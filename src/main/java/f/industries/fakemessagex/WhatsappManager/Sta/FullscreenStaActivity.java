/*
 * Shows statuses full screen in a ViewPager whose pages come from a StatusPagerAdapter built on
 * the status map passed in the starting intent, with a tilt transform between pages. onCreate
 * reads that map, the starting key and item index, clamps the index and wires the adapter both
 * ways. The adapter moves the pager through its listener, and the activity's scroll callbacks
 * pause or restart the adapter's progress and report swiped-to pages. Finishing hands the
 * adapter's viewed counts back to the caller.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiManager;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.WhatsappManager.Sta.transformer.TiltPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;

public class FullscreenStaActivity extends Activity implements ViewPager.OnPageChangeListener {
    SharedPreferences prefs;

    private int initialPosition = -1; //initial page position for user
    public int dataConvIndex = -1;

    private ViewPager viewPager;
    private StatusPagerAdapter pagerAdapter;
    private HashMap<Integer, ArrayList<StaItem>> statusesByPosition;
    public int startPage = 0;

    /**
     * Previous scroll state, or -1 before the first callback, so the first state change can never
     * count as a drag turning into settling.
     */
    int lastScrollState = -1;
    /**
     * True only between a drag turning into settling and the following idle, which is when a
     * user's swipe reports its new page.
     */
    boolean pendingPageSelect = false;
    /**
     * Passed once to startProgress at the next idle, then reset to false so it applies to a single
     * settle.
     */
    boolean markSeenOnIdle = false;

    /**
     * The adapter gets first chance at back; only when closeSlider() returns false does the
     * activity finish, returning the adapter's viewedCounts as "dataConv".
     */
    @Override
    public void onBackPressed() {
        if (!pagerAdapter.closeSlider()) {
            Intent intent = new Intent();
            intent.putExtra("dataConv", pagerAdapter.viewedCounts);
            setResult(RESULT_OK, intent);
            // Progress is paused before finish so the adapter stops advancing while the activity
            // closes.
            pagerAdapter.pauseProgress();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sta_fullscreen_view);
        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());

        // The private "PREF" file supplies the profile image path given to the adapter, with ""
        // when none was saved.
        prefs = getSharedPreferences("PREF", Context.MODE_PRIVATE);

        viewPager = (ViewPager) findViewById(R.id.sta_pager);

        // The screen size in pixels is passed to the adapter.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The intent carries the item index as "con_pos", the starting map key as "pos", the
        // status map as "con" and the conversation list as "conversa".
        int staItemIndex = getIntent().getIntExtra("con_pos", 0);
        initialPosition = getIntent().getIntExtra("pos", -1);
        statusesByPosition = (HashMap<Integer, ArrayList<StaItem>>) getIntent().getSerializableExtra("con");
        ArrayList conversations = (ArrayList) getIntent().getSerializableExtra("conversa");

        // change incorrect position
        if (staItemIndex < 0) {
            staItemIndex = 0;
        }
        if (statusesByPosition.get(initialPosition).size() <= staItemIndex) {
            staItemIndex = 0;
        }
        pagerAdapter = new StatusPagerAdapter(this, statusesByPosition, size, prefs.getString("PROFILE_IMAGE", ""), initialPosition, staItemIndex, conversations);
        viewPager.setAdapter(pagerAdapter);
        // The true argument draws pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true, new TiltPageTransformer());
        viewPager.addOnPageChangeListener(this);

        // Jumps requested by the adapter move the pager without animation, while user changes
        // animate. The forward flag is not used here. These calls scroll without a drag, so
        // pendingPageSelect stays false and onPageSelected does not call selectUser back.
        pagerAdapter.setListener(new StatusPagerAdapter.StatusPageListener() {
            @Override
            public void onPageChanged(int position) {
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onUserChanged(int position, boolean forward) {
                viewPager.setCurrentItem(position, true);
            }
        });

        // Runs after the listener is set, reporting the first selected page to the adapter.
        pagerAdapter.notifyPageSelected();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Free-up some memory
        Glide.get(getApplicationContext()).clearMemory();
        Glide.get(getApplicationContext()).trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        System.gc();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Progress runs only while the pager rests. Any drag or settle pauses it.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            pagerAdapter.startProgress(markSeenOnIdle);
            markSeenOnIdle = false;
        } else {
            pagerAdapter.pauseProgress();
        }
        // A user swipe passes DRAGGING, then SETTLING (pending set, onPageSelected calls
        // selectUser), then IDLE (pending cleared, progress restarts). An animated setCurrentItem
        // goes from SETTLING to IDLE with no drag, so it never sets the flag.
        if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING
                && state == ViewPager.SCROLL_STATE_SETTLING) {
            pendingPageSelect = true;
        } else if (lastScrollState == ViewPager.SCROLL_STATE_SETTLING
                && state == ViewPager.SCROLL_STATE_IDLE) {
            pendingPageSelect = false;
        }
        lastScrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only page changes the user dragged to reach selectUser.
        if (pendingPageSelect) {
            pagerAdapter.selectUser(position);
        }
    }
}
