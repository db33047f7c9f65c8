/*
 * Tests the first-run introduction. When the preferences are cleared, MainActivity starts
 * MainIntroActivity. Its pages are walked with the Next and Done buttons, found by their text. The
 * page at index 2 holds until the privacy box is ticked, and the page at index 3 offers a radio
 * that writes "newChat" at once. After the intro returns RESULT_OK, a new MainActivity starts
 * nothing. AppIntroActivity is also driven through its own next and done views. The pager refuses
 * moves past the privacy page made in code, and back does not close the intro.
 */
package f.industries.fakemessagex.Welcome;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void setUp() throws Exception {
        // Clears singletons and marks the intro done, so the first test must clear the preferences
        // to see the intro.
        TestData.reset();
    }

    /**
     * Finds views by visible text anywhere in the window and clicks the first match. It then idles
     * the main looper so page changes posted by the click take effect. At least one match must
     * exist, or get(0) throws.
     */
    static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A depth-first search of the view tree that returns the first ViewPager found, or null.
     */
    static ViewPager pager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        // The loop condition rechecks ViewGroup, so a leaf view ends the search at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void firstStartShowsIntroUntilFinishedThenSkipsIt() {
        // Clearing the preferences removes the intro-done flag that TestData.reset set, so
        // MainActivity starts the intro.
        MainActivity.appContext.getSharedPreferences("PREF", 0).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainIntroActivity.class.getName(), started.getComponent().getClassName());

        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class, started).setup().get();
        ViewPager pager = pager(intro.getWindow().getDecorView());
        // Tracing the presses: 0→1, 1→2, then the third press stays on 2 because the privacy box
        // is clear.
        press(intro, "Next");
        press(intro, "Next");
        press(intro, "Next");
        assertEquals(2, pager.getCurrentItem());
        ((CheckBox) intro.findViewById(R.id.chkPrivacy)).setChecked(true);
        // Once the box is ticked, Next moves on to page 3.
        press(intro, "Next");
        assertEquals(3, pager.getCurrentItem());
        intro.findViewById(R.id.radioOldStyle).performClick();
        // The default is true, so false proves the old-style choice was stored as soon as it was
        // clicked.
        assertFalse(intro.getSharedPreferences("PREF", 0).getBoolean("newChat", true));
        press(intro, "Next");
        press(intro, "Done");
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // The intro's result is handed back to the waiting main screen, as the system would.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // null means the new main screen launched nothing, so finishing the intro was recorded.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void appIntroShowsFourSlidesAndHoldsOnPrivacyUntilTicked() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class,
                new Intent(MainActivity.appContext, AppIntroActivity.class)).setup().get();
        // There are four slides. The loop below uses the same trace as the first test: three Next
        // taps reach only page 2.
        assertEquals(4, intro.getSlides().size());
        View next = intro.findViewById(R.id.next);
        for (int i = 0; i < 3; i++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, intro.getPager().getCurrentItem());
        ((CheckBox) intro.findViewById(R.id.chkPrivacy)).setChecked(true);
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, intro.getPager().getCurrentItem());
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void privacySlideStopsSwipesAndNextWhileUnticked() {
        // A fresh privacy slide, with its box not yet ticked, reports that it cannot go forward.
        assertFalse(SlideFragmentPrivacy.newInstance().canGoForward());
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
        ViewPager pager = pager(intro.getWindow().getDecorView());
        // Jumping in code straight to page 2 is allowed, but moving on to page 3 is refused and
        // the pager stays on 2.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(3);
        assertEquals(2, pager.getCurrentItem());
        CheckBox box = (CheckBox) intro.findViewById(R.id.chkPrivacy);
        box.setChecked(true);
        pager.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());
        // After returning to 2 and unticking the box, even a jump to page 4 is refused.
        pager.setCurrentItem(2);
        box.setChecked(false);
        pager.setCurrentItem(4);
        assertEquals(2, pager.getCurrentItem());
        // Back from the privacy page does not close the intro.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
    }
}
