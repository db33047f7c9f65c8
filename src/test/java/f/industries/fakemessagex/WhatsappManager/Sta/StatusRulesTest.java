/*
 * Robolectric tests pin down two rules of the full-screen viewer: how
 * StatusPagerAdapter.formatTime labels a time and how the viewer orders friends' pages. A time of
 * day later than the current clock is labeled Yesterday, and the boolean chooses the 24-hour form
 * over the 12-hour one. Pages go from latest status to oldest, with one from yesterday after all
 * of today's, and tied times keep their save order.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void timeLabelSaysYesterdayForATimeOfDayStillAhead() {
        Context context = RuntimeEnvironment.getApplication();
        StatusItem viewer = new StatusItem();
        viewer.setTime("23:59");
        // 23:59 is ahead of the clock at almost any run time, so it counts as yesterday; 00:00
        // never is.
        assertEquals("Yesterday, 23:59", StatusPagerAdapter.formatTime(context, viewer, true));
        viewer.setTime("00:00");
        assertEquals("Today, 00:00", StatusPagerAdapter.formatTime(context, viewer, true));

        StaItem status = new StaItem();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 7);
        status.setTime(c);
        // false gives the 12-hour form, 12:07 AM for 00:07.
        assertEquals("Today, 12:07 AM", StatusPagerAdapter.formatTime(context, status, false));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        assertEquals("Yesterday, 23:59", StatusPagerAdapter.formatTime(context, status, true));
    }

    @Test
    public void viewerPagesPutLatestFriendsFirstAndYesterdaysLastKeepingTies() {
        int alice = TestData.saveChat("Alice", 0), bob = TestData.saveChat("Bob", 0);
        int carl = TestData.saveChat("Carl", 0), dan = TestData.saveChat("Dan", 0);
        StatusJobsTest.saveStatus(alice, 0, 3);
        StatusJobsTest.saveStatus(bob, 23, 59);
        StatusJobsTest.saveStatus(carl, 0, 1);
        StatusJobsTest.saveStatus(carl, 0, 5);
        StatusJobsTest.saveStatus(dan, 0, 3);
        // The viewer is built directly with the map from saved() and Carl's chat as pos, without
        // going through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenStaActivity.class)
                .putExtra("pos", carl).putExtra("con", StatusJobsTest.saved()).putExtra("con_pos", 0);
        FullscreenStaActivity viewer = Robolectric.buildActivity(FullscreenStaActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.sta_pager);
        PagerAdapter adapter = pager.getAdapter();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each position's page is built through the adapter, since the pager holds only some
            // pages as children.
            names.add(((TextView) ((View) adapter.instantiateItem(pager, i)).findViewById(R.id.txtStaUserName)).getText().toString());
        }
        // Carl's 00:05 is the latest; Alice and Dan tie at 00:03 and stay in save order; Bob's
        // 23:59 is yesterday's and goes last.
        assertEquals(Arrays.asList("Carl", "Alice", "Dan", "Bob"), names);
        assertEquals(0, pager.getCurrentItem());
        viewer.onBackPressed();
    }
}
