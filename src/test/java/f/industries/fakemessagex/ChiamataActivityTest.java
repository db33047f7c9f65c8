/*
 * Drives the call screen and the calls tab through outgoing, incoming, declined, video and long
 * calls, then checks what each leaves in the call log. chat saves a conversation and reads it back
 * as the Conversation the screen expects, and callScreen starts the screen with that and one
 * optional flag. duration polls the text that the call's Timer thread updates. Each test resets
 * stored data first, so log sizes count only that test's calls.
 */
package f.industries.fakemessagex;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import f.industries.fakemessagex.WhatsappManager.CallLog;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.DatabaseHelper;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChiamataActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /**
     * Looks the new chat up by id among all loaded conversations; if it isn't there, an
     * AssertionError naming the chat fails the test.
     */
    public static Conversation chat(String name) {
        int id = TestData.saveChat(name, 0, TestData.text("hi", 1));
        for (Conversation c : ConversationDatabase.getInstance(MainActivity.appContext).getConversations(MessageDatabase.getInstance(MainActivity.appContext))) {
            if (c.conversationId == id) return c;
        }
        throw new AssertionError(name);
    }

    /** Starts the call screen with the extras ConversazioneActivity or the schedule receiver send. */
    static ChiamataActivity call(Conversation con, String flag) {
        return callScreen(con, flag).get();
    }

    static ActivityController<ChiamataActivity> callScreen(Conversation con, String flag) {
        Intent intent = new Intent(MainActivity.appContext, ChiamataActivity.class).putExtra("con", con);
        // A null flag starts a plain outgoing voice call; scheduled rings as incoming and
        // videocall opens the camera.
        if (flag != null) intent.putExtra(flag, true);
        return Robolectric.buildActivity(ChiamataActivity.class, intent).setup();
    }

    /** Whether the timer was cancelled: a cancelled Timer takes no more tasks. */
    static boolean cancelled(Timer timer) {
        try {
            // A live timer accepts the probe task, which is then dropped by cancelling the timer,
            // so the check itself stops a running timer; a cancelled one throws
            // IllegalStateException from schedule.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            timer.cancel();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Waits (real time: the call's Timer thread) until the duration shows a running time. */
    static String duration(ChiamataActivity a) throws InterruptedException {
        TextView t = (TextView) a.findViewById(R.id.txtFakeCallDuration);
        // Polls at most 100 times 100 ms, about 10 s, idling the main looper each time so posted
        // text updates land; if no time ever shows, the last text is returned and the caller's
        // match fails.
        for (int i = 0; i < 100 && !t.getText().toString().matches("[0-9:]+"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return t.getText().toString();
    }

    static ArrayList<CallLog> log() {
        ArrayList<Conversation> chats = ConversationDatabase.getInstance(MainActivity.appContext).getConversations(MessageDatabase.getInstance(MainActivity.appContext));
        // loadCalls takes the loaded chats so each entry can carry its contact.
        return DatabaseHelper.getInstance(MainActivity.appContext).loadCalls(chats);
    }

    static int arrowColor(View row) {
        // Assumes the arrow's filter is a PorterDuffColorFilter; any other filter fails the cast.
        return ((PorterDuffColorFilter) ((ImageView) row.findViewById(R.id.stato_lettura)).getColorFilter()).getColor();
    }

    @Test
    public void outgoingCallShowsNameAndDurationAndCallsTabListsNewestFirst() throws Exception {
        ChiamataActivity out = call(chat("Alice"), null);
        assertEquals("Alice", ((TextView) out.findViewById(R.id.txtCallName)).getText().toString());
        // Right after setup the running time is under ten seconds.
        assertTrue(duration(out).matches("00:0[0-9]"));
        out.findViewById(R.id.btnEndFakeCall).performClick();
        assertTrue(out.isFinishing());

        // Declining a scheduled call gives a missed incoming entry, listed above the older
        // outgoing one.
        ChiamataActivity in = call(chat("Bob"), "scheduled");
        in.findViewById(R.id.callBtnDecline).performClick();
        assertTrue(in.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView calls = (ListView) main.findViewById(R.id.lstCalls);
        assertEquals(2, calls.getAdapter().getCount());
        assertEquals("Bob", MainActivityTest.rowText(calls, 0, R.id.txtConvNome));
        assertEquals("Alice", MainActivityTest.rowText(calls, 1, R.id.txtConvNome));
        View missed = calls.getAdapter().getView(0, null, calls);
        // A missed call's arrow is turned 180 degrees and tinted with the missed colour.
        assertEquals(180f, missed.findViewById(R.id.stato_lettura).getRotation(), 0);
        assertEquals(ContextCompat.getColor(main, R.color.call_arrow_missed), arrowColor(missed));
        // The same row recycled for the outgoing call turns the arrow back.
        View outgoing = calls.getAdapter().getView(1, missed, calls);
        assertEquals(0f, outgoing.findViewById(R.id.stato_lettura).getRotation(), 0);
        assertEquals(ContextCompat.getColor(main, R.color.call_arrow_normal), arrowColor(outgoing));
    }

    @Test
    public void scheduledCallRingsUntilAnsweredThenCountsAndLogsIncoming() throws Exception {
        ActivityController<ChiamataActivity> controller = callScreen(chat("Carla"), "scheduled");
        ChiamataActivity a = controller.get();
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // A ringing scheduled call vibrates and shows the answer buttons, with the end button
        // hidden until answered.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lytAnswer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnEndFakeCall).getVisibility());

        a.findViewById(R.id.callBtnAnswer).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(View.GONE, a.findViewById(R.id.lytAnswer).getVisibility());
        assertTrue(duration(a).matches("00:0[0-9]"));
        a.findViewById(R.id.btnEndFakeCall).performClick();
        // The ended call's timers stop with its screen.
        controller.pause().stop().destroy();
        // Both timers must be cancelled by destroy, the missed-call one too even though the call
        // was answered.
        assertTrue(cancelled(a.durationTimer));
        assertTrue(cancelled(a.missedCallTimer));

        ArrayList<CallLog> log = log();
        assertEquals(1, log.size());
        assertEquals(CallLog.CallDirection.INCOMING, log.get(0).direction);
        assertFalse(log.get(0).missed);
        assertEquals("Carla", log.get(0).contact.getFriendName());
    }

    @Test
    public void declineOrQuickReplyLogsOneMissedIncomingCall() {
        call(chat("Dan"), "scheduled").findViewById(R.id.callBtnDecline).performClick();
        // Quick reply counts like decline: each gives one missed incoming entry whose duration
        // never started, 00:00.
        call(chat("Eve"), "scheduled").findViewById(R.id.callBtnSendMessage).performClick();
        ArrayList<CallLog> log = log();
        assertEquals(2, log.size());
        for (CallLog c : log) {
            assertEquals(CallLog.CallDirection.INCOMING, c.direction);
            assertTrue(c.missed);
            assertEquals("00:00", c.duration);
        }
    }

    @Test
    public void videoCallOpensCameraAndEndsCleanly() throws Exception {
        // The video call replaces the default uncaught exception handler to react to camera
        // failures; the saved handler lets the test check that destroy puts it back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<ChiamataActivity> controller = callScreen(chat("Finn"), "videocall");
        ChiamataActivity a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cameraErrorView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imgCallerImage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgVCallAvatar).getVisibility());
        // A failing camera thread swaps in the error view and says so.
        Thread camera = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("camera");
            }
        });
        camera.start();
        // The exception reaches the default handler on the camera thread; join then idling the
        // main looper runs the error view and toast it posted.
        camera.join();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cameraErrorView).getVisibility());
        assertEquals("Camera error :(", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnEndFakeCall).performClick();
        controller.pause().stop().destroy();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        ArrayList<CallLog> log = log();
        assertEquals(1, log.size());
        // A video call is logged as outgoing and not missed.
        assertEquals(CallLog.CallDirection.OUTGOING, log.get(0).direction);
        assertFalse(log.get(0).missed);
    }

    @Test
    public void durationShowsHoursOnlyFromOneHour() throws Exception {
        ChiamataActivity a = call(chat("Gus"), "scheduled");
        // Backdating the start by 3725000 ms, 1 hour 2 minutes 5 seconds, before answering shows
        // the answer keeps it; 05 or 06 allows for a second passing while polling.
        a.callStartTime = new Date(System.currentTimeMillis() - 3725000);
        a.findViewById(R.id.callBtnAnswer).performClick();
        assertTrue(duration(a).matches("1:02:0[5-6]"));
        a.findViewById(R.id.btnEndFakeCall).performClick();
        // The log stores the same formatted length the screen showed.
        assertTrue(log().get(0).duration.matches("1:02:0[5-6]"));

        ChiamataActivity b = call(chat("Hal"), "scheduled");
        // 125000 ms is 2 minutes 5 seconds: under an hour the hour field is dropped and minutes
        // stay two digits, giving 02:05.
        b.callStartTime = new Date(System.currentTimeMillis() - 125000);
        b.findViewById(R.id.callBtnAnswer).performClick();
        assertTrue(duration(b).matches("02:0[5-6]"));
    }
}
