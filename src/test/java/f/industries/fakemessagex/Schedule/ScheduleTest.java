/*
 * Robolectric tests for scheduled events. A stored ScheduledEvent holds a chat, a trigger time and
 * either a message or a call. ScheduleMainActivity lists and arms these events,
 * ScheduledEventManagerActivity edits them, and when an alarm fires the event either adds a
 * message to its chat or starts ChiamataActivity. Helpers open the schedule screen from
 * MainActivity's menu, run the manager for a pending request and feed its result back, seed events
 * at 23:59:00 today through EventDatabase, and fire the alarm armed by opening the schedule. One
 * test registers this instance on EventBus, so its handlers record ScheduledEvent and ChatEvent
 * posts in posted.
 */
package f.industries.fakemessagex.Schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import f.industries.fakemessagex.ChiamataActivity;
import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.ConversazioneActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.Utils.ChatEvent;
import f.industries.fakemessagex.Utils.EventSerializer;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.EventDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Application app;
    int alice;
    /**
     * Filled only while this instance is registered on EventBus.
     */
    ArrayList<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        // Alice starts with one message, "hi", by author 1; Team has group flag 1. The event
        // picker is expected to offer only Alice, because it lists non-group chats.
        alice = TestData.saveChat("Alice", 0, TestData.text("hi", 1));
        TestData.saveChat("Team", 1);
    }

    @Subscribe
    public void onEvent(ScheduledEvent e) {
        posted.add(e);
    }

    @Subscribe
    public void onEvent(ChatEvent e) {
        posted.add(e);
    }

    ArrayList<Conversation> chats() {
        return ConversationDatabase.getInstance(app).getConversations(MessageDatabase.getInstance(app));
    }

    /**
     * Builds a fresh MainActivity, picks the schedule action and builds ScheduleMainActivity from
     * the intent it started; getNextStartedActivity consumes that intent.
     */
    ScheduleMainActivity openSchedule() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionSchedule));
        return Robolectric.buildActivity(ScheduleMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    // Opens the manager for the started request, lets edit change it, saves and hands the result back.
    static void edit(ScheduleMainActivity schedule, Editor edit) {
        ShadowActivity.IntentForResult request = shadowOf(schedule).getNextStartedActivityForResult();
        assertEquals(1508, request.requestCode);
        ScheduledEventManagerActivity manager = Robolectric.buildActivity(ScheduledEventManagerActivity.class, request.intent).setup().get();
        edit.apply(manager);
        manager.btnSave.performClick();
        shadowOf(schedule).receiveResult(request.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
    }

    interface Editor {
        void apply(ScheduledEventManagerActivity manager);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Formats in the default locale and time zone with a 24-hour hour, so 23:58:30 reads as such.
     */
    static String hms(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(millis);
    }

    ScheduledEvent saveEvent(ScheduledEvent.ActionType type, String message) {
        return saveEvent(alice, type, message);
    }

    /**
     * Sets the time to 23:59:00 today, keeping today's date. The milliseconds keep their current
     * value, which hms ignores.
     */
    ScheduledEvent saveEvent(int chatId, ScheduledEvent.ActionType type, String message) {
        ScheduledEvent e = new ScheduledEvent();
        e.chatId = chatId;
        e.triggerType = ScheduledEvent.TriggerType.TIME;
        e.actionType = type;
        e.triggerTime = Calendar.getInstance();
        e.triggerTime.set(Calendar.HOUR_OF_DAY, 23);
        e.triggerTime.set(Calendar.MINUTE, 59);
        e.triggerTime.set(Calendar.SECOND, 0);
        e.message = message;
        EventDatabase.getInstance(app).insertEvent(e);
        return e;
    }

    // The schedule screen arms the stored event; then its alarm goes off.
    void fireStoredAlarm() {
        openSchedule();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addMessageAndCallEventsForNonGroupChats() {
        ScheduleMainActivity schedule = openSchedule();
        ListView list = schedule.lstScheduledEvents;
        assertEquals(View.VISIBLE, schedule.txtNoScheduledEvents.getVisibility());

        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddSchedule));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two chats are stored, but Team is a group, so the picker shows one row.
        assertEquals(1, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 0, 0);
        edit(schedule, new Editor() {
            public void apply(ScheduledEventManagerActivity m) {
                m.rdMessage.performClick();
                assertEquals(View.VISIBLE, m.lytMessages.getVisibility());
                m.btnChangeEventTime.performClick();
                ShadowLooper.idleMainLooper();
                assertTrue(m.getFragmentManager().findFragmentByTag("TriggerTimePicker") != null);
                // The time picker is only checked for being shown; its result is then set straight
                // through onTimeSet to 23:58:30.
                m.onTimeSet(null, 23, 58, 30);
                ((EditText) m.findViewById(R.id.txtScheduledMessage)).setText("Good morning");
            }
        });

        assertEquals(View.GONE, schedule.txtNoScheduledEvents.getVisibility());
        assertEquals("Alice", text(row(list, 0), R.id.txtScheduleUserName));
        assertEquals("23:58:30", text(row(list, 0), R.id.txtScheduleTime));
        assertEquals("Good morning", text(row(list, 0), R.id.txtScheduleText));
        ScheduledEvent stored = EventDatabase.getInstance(app).loadEvents(chats()).get(0);
        assertEquals(ScheduledEvent.ActionType.MESSAGE, stored.actionType);
        assertEquals("Good morning", stored.message);
        // The alarm is armed for the time chosen in the editor.
        assertEquals("23:58:30", hms(alarms().peekNextScheduledAlarm().triggerAtTime));

        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.actionAddSchedule));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        edit(schedule, new Editor() {
            public void apply(ScheduledEventManagerActivity m) {
                // Left unchanged, a new event is expected to be a call at 12:00:00, with no
                // message text shown in its row.
                assertEquals(View.VISIBLE, m.lytCall.getVisibility());
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12:00:00", text(row(list, 1), R.id.txtScheduleTime));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.txtScheduleText).getVisibility());
        assertEquals(ScheduledEvent.ActionType.CALL, EventDatabase.getInstance(app).loadEvents(chats()).get(1).actionType);
    }

    @Test
    public void editTimeAndKindThenDeleteAfterConfirming() {
        saveEvent(ScheduledEvent.ActionType.MESSAGE, "Good morning");
        ScheduleMainActivity schedule = openSchedule();
        ListView list = schedule.lstScheduledEvents;

        // Clicking a row opens that stored event in the manager, with its current kind already
        // checked.
        list.performItemClick(null, 0, 0);
        edit(schedule, new Editor() {
            public void apply(ScheduledEventManagerActivity m) {
                assertTrue(m.rdMessage.isChecked());
                m.findViewById(R.id.rdCall).performClick();
                m.onTimeSet(null, 22, 15, 0);
            }
        });
        assertEquals("22:15:00", text(row(list, 0), R.id.txtScheduleTime));
        ScheduledEvent stored = EventDatabase.getInstance(app).loadEvents(chats()).get(0);
        assertEquals(ScheduledEvent.ActionType.CALL, stored.actionType);
        assertEquals("22:15:00", hms(stored.triggerTime.getTimeInMillis()));
        // Editing re-arms the alarm at the new time.
        assertEquals("22:15:00", hms(alarms().peekNextScheduledAlarm().triggerAtTime));

        row(list, 0).findViewById(R.id.btnDeleteSchedule).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_to_delete), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(EventDatabase.getInstance(app).loadEvents(chats()).isEmpty());
        // Confirming the delete clears the row, the stored event and its alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachEventKeepsItsOwnAlarmUntilItIsDeleted() {
        int bob = TestData.saveChat("Bob", 0);
        saveEvent(ScheduledEvent.ActionType.MESSAGE, "Good morning");
        saveEvent(bob, ScheduledEvent.ActionType.CALL, "-");
        ScheduleMainActivity schedule = openSchedule();
        // Each stored event gets its own alarm.
        assertEquals(2, alarms().getScheduledAlarms().size());

        row(schedule.lstScheduledEvents, 0).findViewById(R.id.btnDeleteSchedule).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting Alice's message event removes only its alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(ChiamataActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("Bob", ((Conversation) call.getSerializableExtra("con")).getFriendName());
        // Firing the remaining alarm calls Bob, and Alice still has only "hi", so the deleted
        // event's message never arrives.
        assertEquals(1, MessageDatabase.getInstance(app).getMessagesByConversation(alice).first.size());
    }

    @Test
    public void messageAlarmForAClosedChatStoresNotifiesAndReplyOpensIt() throws Exception {
        // The activity is built before the alarm fires, so its list is live when the message
        // arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveEvent(ScheduledEvent.ActionType.MESSAGE, "Good morning");
        fireStoredAlarm();

        ArrayList<FakeMessage> messages = MessageDatabase.getInstance(app).getMessagesByConversation(alice).first;
        assertEquals("Good morning", messages.get(1).getText());
        // The message is stored after "hi" with author 1, and the chat list is expected to show it
        // with an unread count of 1.
        assertEquals(1, messages.get(1).getAuthorId());
        ListView chatList = (ListView) main.findViewById(R.id.lstChats);
        assertEquals("Good morning", text(row(chatList, 0), R.id.txtConvUltimaChat));
        assertEquals("1", text(row(chatList, 0), R.id.txtUnreadCount));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(123);
        assertEquals("Alice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Good morning", n.extras.getString(Notification.EXTRA_TEXT));

        // Sending the notification's first action is expected to open MainActivity with Alice's
        // chat id under "con_pos" and to cancel the notification.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(alice, open.getIntExtra("con_pos", -1));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void messageAlarmForTheOpenChatGoesToItWithoutNotification() {
        EventBus.getDefault().register(this);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.lstChats)).performItemClick(null, 0, 0);
        ConversazioneActivity chat = Robolectric.buildActivity(ConversazioneActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        saveEvent(ScheduledEvent.ActionType.MESSAGE, "Good morning");
        fireStoredAlarm();

        ListView shown = (ListView) chat.findViewById(R.id.listaMessaggi);
        assertEquals("Good morning", ((FakeMessage) shown.getAdapter().getItem(shown.getAdapter().getCount() - 1)).getText());
        // The ChatEvent for Alice is the second post recorded after the alarm fires.
        assertEquals(alice, ((ChatEvent) posted.get(1)).chatId);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Saved once, by the open chat, not a second time by the receiver.
        ArrayList<FakeMessage> stored = MessageDatabase.getInstance(app).getMessagesByConversation(alice).first;
        // Two messages means "hi" plus the new one.
        assertEquals(2, stored.size());
        assertEquals("Good morning", stored.get(1).getText());
    }

    @Test
    public void callAlarmOpensTheIncomingCallScreenRinging() {
        saveEvent(ScheduledEvent.ActionType.CALL, "-");
        fireStoredAlarm();

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(ChiamataActivity.class.getName(), call.getComponent().getClassName());
        ChiamataActivity screen = Robolectric.buildActivity(ChiamataActivity.class, call).setup().get();
        assertEquals("Alice", text(screen.getWindow().getDecorView(), R.id.txtCallName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytAnswer).getVisibility());
        assertTrue(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // A call alarm adds no message to the chat.
        assertEquals(1, MessageDatabase.getInstance(app).getMessagesByConversation(alice).first.size());
        screen.findViewById(R.id.callBtnDecline).performClick();
    }

    @Test
    public void triggerMovesToTomorrowOnceItsTimeHasPassed() {
        ScheduleBroadcastReceiver receiver = new ScheduleBroadcastReceiver();
        Calendar today = Calendar.getInstance();
        ScheduledEvent passed = saveEvent(ScheduledEvent.ActionType.CALL, "");
        // Midnight today has already passed, so scheduleAlarm is expected to move the trigger to
        // tomorrow and arm the alarm at the moved time.
        passed.triggerTime.set(Calendar.HOUR_OF_DAY, 0);
        passed.triggerTime.set(Calendar.MINUTE, 0);
        receiver.scheduleAlarm(app, passed);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), passed.triggerTime.get(Calendar.DAY_OF_YEAR));
        assertEquals(passed.triggerTime.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);

        ScheduledEvent later = saveEvent(ScheduledEvent.ActionType.CALL, "");
        // At 23:59 five years back, the trigger is expected to be moved to today's date, keeping
        // the time because 23:59 today is still ahead.
        later.triggerTime.add(Calendar.YEAR, -5);
        receiver.scheduleAlarm(app, later);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), later.triggerTime.get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.YEAR), later.triggerTime.get(Calendar.YEAR));
    }

    @Test
    public void eventRoundTripsThroughSerializerAndDatabase() {
        ScheduledEvent e = saveEvent(ScheduledEvent.ActionType.MESSAGE, "Good morning");
        // The inserted event gets its id from getLastId, and the saved chat is attached so the
        // round trip also carries the conversation.
        e.id = EventDatabase.getInstance(app).getLastId();
        e.conversation = chats().get(0);
        ScheduledEvent back = EventSerializer.unmarshall(EventSerializer.marshall(e), ScheduledEvent.CREATOR);
        assertEquals(e.id, back.id);
        assertEquals(alice, back.chatId);
        assertEquals(ScheduledEvent.TriggerType.TIME, back.triggerType);
        assertEquals(ScheduledEvent.ActionType.MESSAGE, back.actionType);
        assertEquals(e.triggerTime, back.triggerTime);
        assertEquals("Good morning", back.message);
        assertEquals("hi", back.conversation.getLastMessage(app).getText());
        // Unmarshalling null bytes gives null.
        assertNull(EventSerializer.unmarshall(null, ScheduledEvent.CREATOR));

        back.message = "Later";
        back.triggerTime.set(Calendar.SECOND, 42);
        // Updating the message and the seconds is expected to store both, giving 23:59:42.
        EventDatabase.getInstance(app).updateEvent(back);
        ScheduledEvent stored = EventDatabase.getInstance(app).loadEvents(chats()).get(0);
        assertEquals("Later", stored.message);
        assertEquals("23:59:42", hms(stored.triggerTime.getTimeInMillis()));
        // deleteEvent reports true for an id that exists.
        assertTrue(EventDatabase.getInstance(app).deleteEvent(e.id));
    }
}
