/*
 * Robolectric tests drive the status feature end to end through its screens: the main activity
 * opens the manager, the manager opens editors and the full-screen viewer, and each test checks
 * both what the screens show and what saved() reloads from StatusDatabase. Activities are chained
 * by hand: an action makes one activity start another, next() takes that intent off the starter's
 * queue and builds the target, and back() presses back and delivers the result, so each next()
 * must follow exactly one start. Dialog helpers act on the most recent dialog and then idle the
 * main looper, so work posted by its listener has run before the asserts. The viewer tests also
 * depend on timers that run in real time, which sleeps plus looper idling let fire.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every count asserted below, such as two saved statuses, assumes this leaves no chats or
        // statuses from an earlier test.
        TestData.reset();
        // Granted up front so the activities' storage permission checks succeed in the tests that
        // pick images and check files on disk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads the statuses back from the database rather than from any adapter, so asserts on it
     * check what was stored; the map is keyed by the owner value given to setPosition, with -1 for
     * the user's own statuses as in saveStatus.
     */
    static HashMap<Integer, ArrayList<StaItem>> saved() {
        ArrayList<Conversation> chats = ConversationDatabase.getInstance(MainActivity.appContext).getConversations(MessageDatabase.getInstance(MainActivity.appContext));
        return StatusDatabase.getInstance(MainActivity.appContext).loadStatuses(chats);
    }

    /** Saves a status of owner (-1 = me) at hh:mm and returns its id. */
    static int saveStatus(int owner, int hour, int minute) {
        StaItem s = new StaItem();
        s.setPosition(owner);
        // The path is only a label and no file is made for it; owner 3 at 0:05 gives /sta3_5.
        s.setPath("/sta" + owner + "_" + minute);
        // Only hour and minute are replaced, so the date stays today and the seconds stay those of
        // the moment the test runs.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        s.setTime(c);
        StatusDatabase db = StatusDatabase.getInstance(MainActivity.appContext);
        db.insertStatus(s);
        // The id is read straight after the insert, so it belongs to this status only while
        // nothing else inserts in between.
        return db.getLastId(true);
    }

    /**
     * Each call consumes one intent from the starter's queue; if nothing was started,
     * getNextStartedActivity gives null and the assert line throws a NullPointerException. setup()
     * then runs the target through create, start and resume with that intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses back on `to` and hands its result to `from`, which started it. */
    static void back(Activity from, Activity to) {
        // Pressing back lets the target set its result and finish; Robolectric does not hand that
        // result to the starter, so it is delivered on the next line.
        to.onBackPressed();
        // to.getIntent() is the very intent next() took from from's queue, which is what lets
        // receiveResult match it to from's original request.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static StaManagerActivity manager(MainActivity main) {
        // The manager is reached through the main screen's edit button, so its launch intent
        // carries whatever MainActivity puts in it.
        main.findViewById(R.id.btnEditStatuses).performClick();
        return next(main, StaManagerActivity.class);
    }

    /** Answers the picker with an image file and the crop request with the stand-in cropper's result. */
    static void pickAndCrop(Activity a) throws Exception {
        // The temp file lives in the activity's cache directory and starts out empty.
        File image = File.createTempFile("pick", ".png", a.getCacheDir());
        // The source path is relative, so tests must run from the module root; REPLACE_EXISTING is
        // needed because createTempFile already made the target, and Files.copy would otherwise
        // throw.
        Files.copy(new File("src/main/res/drawable/avatar.png").toPath(), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The first start after the menu action is taken as the image picker and answered with the
        // copied file's Uri.
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Answering the picker is expected to start the crop screen next; its intent is taken and
        // fed to CropImageActivity.
        Intent crop = shadowOf(a).getNextStartedActivity();
        // Only create() runs, so whatever result the cropper set during onCreate is what a
        // receives.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static View row(ListView list, int position) {
        // A new view is asked for each time with no convertView, so it shows the adapter's current
        // data; a view taken before a change keeps the old values, which is why the tests call
        // row() again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime alone reports nothing; the positive button is what delivers the new hour and
        // minute to the dialog's listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickFromList(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view comes from the dialog list's own adapter, and the position doubles as the
        // row id passed to the item-click listener.
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myStatusesAreAddedDeletedAndRetimedThroughPickAndCrop() throws Exception {
        // The test starts with no statuses, so the two added below are the only rows.
        StaManagerActivity m = manager(main());
        for (int i = 0; i < 2; i++) {
            m.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewSta));
            // Each pass starts the picker from the menu action and answers both it and the crop,
            // adding one status per pass.
            pickAndCrop(m);
        }
        ListView list = (ListView) m.findViewById(R.id.lstMySta);
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<StaItem> mine = saved().get(-1);
        assertEquals(2, mine.size());
        StaItem first = (StaItem) list.getAdapter().getItem(0), second = (StaItem) list.getAdapter().getItem(1);
        // Both statuses point at image files that exist on disk, unlike the label paths saveStatus
        // writes.
        assertTrue(new File(first.getPath()).exists() && new File(second.getPath()).exists());

        // Row 1 holds second; moving it to 00:00 makes it the earliest, and the asserts expect it
        // at row 0 of the list and first in the stored order, with the label in 12-hour form and
        // formatTime(true) in 24-hour form.
        row(list, 1).findViewById(R.id.btnEditTime).performClick();
        setTime(0, 0);
        assertEquals("12:00 AM", text(row(list, 0), R.id.txtStaWhen));
        assertEquals(second.getId(), saved().get(-1).get(0).getId());
        assertEquals("00:00", saved().get(-1).get(0).formatTime(true));

        // After the retime row 1 holds first, so deleting it must remove first's image file while
        // second's stays.
        row(list, 1).findViewById(R.id.btnDeleteSta).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, saved().get(-1).size());
        assertFalse(new File(first.getPath()).exists());
        assertTrue(new File(second.getPath()).exists());
    }

    @Test
    public void viewersOfMyStatusAreAddedRetimedAndRemoved() {
        TestData.saveChat("Alice", 0);
        TestData.saveChat("Bob", 0);
        // The single own status, at 00:00, is row 0 of lstMySta.
        saveStatus(-1, 0, 0);
        StaManagerActivity m = manager(main());
        ListView mine = (ListView) m.findViewById(R.id.lstMySta);
        // Clicking the status row itself opens the screen that edits who saw it.
        mine.performItemClick(row(mine, 0), 0, 0);
        Activity seenBy = next(m, f.industries.fakemessagex.WhatsappManager.Sta.Manager.MyStaSeenByEditActivity.class);
        for (int minute = 1; minute <= 2; minute++) {
            seenBy.findViewById(R.id.btnAddUser).performClick();
            // Item 0 is picked both times, yet two different chats get added, since the third add
            // below finds no chat left.
            pickFromList(0);
            // The two viewers get 00:01 and 00:02.
            setTime(0, minute);
        }
        seenBy.findViewById(R.id.btnAddUser).performClick();
        // With both chats already viewers, the add button shows a message dialog instead of a
        // list.
        assertEquals(m.getString(R.string.no_more_conversations), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        ListView list = (ListView) seenBy.findViewById(R.id.lstSeenBy);
        // Bob is on top before the retime; once Alice is set to 00:03 she moves to row 0, so
        // viewers are listed latest first.
        assertEquals("Bob", text(row(list, 0), R.id.txtStaName));
        row(list, 1).findViewById(R.id.btnEditTime).performClick();
        setTime(0, 3);
        assertEquals("Alice", text(row(list, 0), R.id.txtStaName));
        // Removing Bob, now row 1, needs no confirmation: saved() already lacks him straight after
        // the click.
        row(list, 1).findViewById(R.id.btnDeleteSta).performClick();

        ArrayList<StatusItem> stored = saved().get(-1).get(0).getSeenBy();
        assertEquals(1, stored.size());
        assertEquals("Alice", stored.get(0).getOwner().getFriendName());
        assertEquals("00:03", stored.get(0).getTime(true));
        assertEquals(2, list.getAdapter().getCount()); // Alice and the blank footer
        // Going back hands the result to the manager, whose own list must then show the single
        // remaining viewer on the status.
        back(m, seenBy);
        assertEquals(1, ((StaItem) mine.getAdapter().getItem(0)).getSeenBy().size());
    }

    @Test
    public void friendStatusesShowInManagerAndMainAndGoWithTheirRow() throws Exception {
        TestData.saveChat("Alice", 0);
        MainActivity main = main();
        StaManagerActivity m = manager(main);
        ((BottomNavigationView) m.findViewById(R.id.staManNavigation)).setSelectedItemId(R.id.action_sta_friends);
        m.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewSta));
        // Alice, the only chat, is picked, which opens her status editor.
        pickFromList(0);
        Activity friend = next(m, f.industries.fakemessagex.WhatsappManager.Sta.Manager.StaFriendEditActivity.class);
        for (int i = 0; i < 2; i++) {
            friend.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewSta));
            pickAndCrop(friend);
        }
        ListView list = (ListView) friend.findViewById(R.id.lstFriendSta);
        // Deleting one of her two statuses asks for confirmation and leaves one.
        row(list, 0).findViewById(R.id.btnDeleteSta).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // Back returns to the manager, which then shows one friend row, Alice's.
        back(m, friend);

        ViewGroup rows = (ViewGroup) m.findViewById(R.id.lytFriendSta);
        assertEquals(1, rows.getChildCount());
        assertEquals("Alice", text(rows.getChildAt(0), R.id.txtStaName));
        back(main, m);
        ViewGroup mainRows = (ViewGroup) main.findViewById(R.id.lytStatusRows);
        // The main screen keeps its own-status row at index 0, so Alice's is index 1.
        assertEquals(2, mainRows.getChildCount());
        assertEquals("Alice", text(mainRows.getChildAt(1), R.id.txtStaName));

        // A fresh manager is opened from the same main; deleting Alice's whole row removes her
        // remaining status, and as no own status exists, saved() comes back empty.
        m = manager(main);
        ((ViewGroup) m.findViewById(R.id.lytFriendSta)).getChildAt(0).findViewById(R.id.btnDeleteSta).performClick();
        confirm();
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.lytFriendSta)).getChildCount());
        assertTrue(saved().isEmpty());
        back(main, m);
        // Only the own-status row is left on the main screen.
        assertEquals(1, mainRows.getChildCount());
    }

    @Test
    public void clearAllRemovesEveryStatus() {
        int alice = TestData.saveChat("Alice", 0);
        // One own status and one of Alice's, so clearing must reach both kinds.
        saveStatus(-1, 0, 1);
        saveStatus(alice, 0, 2);
        MainActivity main = main();
        StaManagerActivity m = manager(main);
        ((BottomNavigationView) m.findViewById(R.id.staManNavigation)).setSelectedItemId(R.id.action_sta_settings);
        m.findViewById(R.id.btnClearAllSta).performClick();
        confirm();
        assertEquals(0, ((ListView) m.findViewById(R.id.lstMySta)).getAdapter().getCount());
        // With no own status, the manager shows its empty placeholder.
        assertEquals(View.VISIBLE, m.findViewById(R.id.lytNoStatusMe).getVisibility());
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.lytFriendSta)).getChildCount());
        assertTrue(saved().isEmpty());
        back(main, m);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.lytStatusRows)).getChildCount());
    }

    static View page(ViewPager pager, String name) {
        // Only pages the pager currently holds as child views are searched, and a missing name
        // fails the test rather than returning null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.txtStaUserName).equals(name)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page of " + name);
    }

    static void tap(View page, boolean right) {
        // A full tap, down then up at one point 10 pixels from the right or left screen edge; the
        // tests show that a right tap moves to the next status and a left tap back to the previous
        // one.
        View image = page.findViewById(R.id.imgSta);
        float x = right ? image.getResources().getDisplayMetrics().widthPixels - 10 : 10;
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    static void touch(View page, int action) {
        // Sends one event at the right side without idling, so the caller decides when held time
        // passes and when posted work runs.
        View image = page.findViewById(R.id.imgSta);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, image.getResources().getDisplayMetrics().widthPixels - 10, 100, 0));
    }

    // Past the hold time: the hold timer runs in real time and posts to the main thread.
    static void waitPastHold() throws InterruptedException {
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
    }

    // The viewer's clock moves on; its progress timer ticks (real time) and posts what it saw.
    static void elapse(long millis) throws InterruptedException {
        // The looper's clock is moved forward first, so delayed posts due within millis run; the
        // sleep then lets the real-time timer tick and post, and the last idle runs what it
        // posted.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aHeldStatusPausesThenGoesOnAndAPressTheSwipeTakesKeepsItRunning() throws Exception {
        int alice = TestData.saveChat("Alice", 0);
        // Alice's two statuses at 00:02 and 00:03 make a two-step page.
        saveStatus(alice, 0, 2);
        saveStatus(alice, 0, 3);
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.lytStatusRows)).getChildAt(1).performClick();
        FullscreenStaActivity viewer = next(main, FullscreenStaActivity.class);
        View page = page((ViewPager) viewer.findViewById(R.id.sta_pager), "Alice");
        // Down, a wait past the hold time, then up: a hold followed by a release.
        touch(page, MotionEvent.ACTION_DOWN);
        waitPastHold();
        touch(page, MotionEvent.ACTION_UP);
        // After the hold the first status is still shown.
        assertEquals("Today, 12:02 AM", text(page, R.id.txtStaDate));
        // 4100 ms of viewer time is enough for the first status to give way to the second.
        elapse(4100);
        assertEquals("Today, 12:03 AM", text(page, R.id.txtStaDate));

        // CANCEL, as sent when a swipe takes over the gesture, must end the hold like UP; if it
        // left the viewer paused, the last status would not run out and the viewer would not
        // finish.
        touch(page, MotionEvent.ACTION_DOWN);
        touch(page, MotionEvent.ACTION_CANCEL);
        waitPastHold();
        elapse(4100);
        // The second status runs out and, with Alice the only friend, the viewer closes.
        assertTrue(viewer.isFinishing());
    }

    static float ring(View row) throws Exception {
        // The progress view exposes no getter for its value here, so the private field is read by
        // reflection; the lookup breaks if the field is renamed.
        java.lang.reflect.Field value = at.grabner.circleprogress.CircleProgressView.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(row.findViewById(R.id.circleSta));
    }

    @Test
    public void viewerStepsThroughFriendsAndShowsWhoSawMyStatus() throws Exception {
        int alice = TestData.saveChat("Alice", 0);
        int bob = TestData.saveChat("Bob", 0);
        saveStatus(alice, 0, 2);
        saveStatus(alice, 0, 3);
        // Bob's only status is older than both of Alice's, so Alice's row comes before his on the
        // main screen.
        saveStatus(bob, 0, 1);
        MainActivity main = main();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.lytStatusRows);
        assertEquals(main.getString(R.string.my_status), text(rows.getChildAt(0), R.id.txtStaName));
        // Before viewing, Alice's ring shows nothing seen.
        assertEquals(0f, ring(rows.getChildAt(1)), 0);
        rows.getChildAt(1).performClick();
        // Opening the viewer and leaving at once marks only the status it first showed as seen.
        back(main, next(main, FullscreenStaActivity.class));
        // Alice's first of two statuses was seen; Bob's page was never shown.
        assertEquals(1f, ring(rows.getChildAt(1)), 0);
        assertEquals(0f, ring(rows.getChildAt(2)), 0);

        rows.getChildAt(1).performClick();
        FullscreenStaActivity viewer = next(main, FullscreenStaActivity.class);
        View page = page((ViewPager) viewer.findViewById(R.id.sta_pager), "Alice");
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.lytProgress)).getChildCount());
        // Reopening starts again at the first status, 12:02, though it was seen already.
        assertEquals("Today, 12:02 AM", text(page, R.id.txtStaDate));
        tap(page, true);
        assertEquals("Today, 12:03 AM", text(page, R.id.txtStaDate));
        tap(page, false);
        assertEquals("Today, 12:02 AM", text(page, R.id.txtStaDate));
        // From the second status, a right tap moves the pager to the next friend.
        tap(page, true);
        tap(page, true);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.sta_pager);
        assertEquals(1, pager.getCurrentItem());
        View bobPage = page(pager, "Bob");
        assertEquals(1, ((ViewGroup) bobPage.findViewById(R.id.lytProgress)).getChildCount());
        // A right tap on the last status of the last page closes the viewer.
        tap(bobPage, true);
        assertTrue(viewer.isFinishing());

        // An own status at 00:04 gets Alice as its only viewer at 00:05; her contact is taken from
        // her reloaded status.
        int mine = saveStatus(-1, 0, 4);
        StatusItem seen = new StatusItem();
        seen.setOwner(saved().get(alice).get(0).getContact());
        seen.setPosition(mine);
        seen.setTime("00:05");
        StatusDatabase.getInstance(main).insertView(seen);
        // A new main is built so its rows are read after the insert.
        main = main();
        ((ViewGroup) main.findViewById(R.id.lytStatusRows)).getChildAt(0).performClick();
        viewer = next(main, FullscreenStaActivity.class);
        page = page((ViewPager) viewer.findViewById(R.id.sta_pager), main.getString(R.string.my_status));
        // txtVis shows the viewer count, 1 here.
        assertEquals("1", text(page, R.id.txtVis));
        // Tapping the info area opens the panel that lists viewers.
        page.findViewById(R.id.lytInfo).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.slideView).getVisibility());
        ListView seenList = (ListView) page.findViewById(R.id.lstSeen);
        assertEquals("Alice", text(row(seenList, 0), R.id.txtStaName));
        // The first back closes the open panel and keeps the viewer; only the second finishes it.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
