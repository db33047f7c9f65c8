package f.industries.fakemessagex;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Profile.ProfileActivity;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;
import f.industries.fakemessagex.WhatsappManager.QuickContactInfo;

import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.chat;
import static f.industries.fakemessagex.TestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversazioneActivityTest {
    MainActivity main;
    Intent opened;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Starts the app (once) and taps a chat row; the chat screen starts with the intent the tap sent.
    ConversazioneActivity open(int row) {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.chatList(main).performItemClick(null, row, 0);
        return start(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    ConversazioneActivity start(Intent intent) {
        opened = intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ConversazioneActivity chat = Robolectric.buildActivity(ConversazioneActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    // Back hands the chat's result to the chat list.
    void back(ConversazioneActivity chat) {
        chat.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
    }

    // Lets the footer check's worker thread post its result.
    static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static View row(ConversazioneActivity chat, int position) {
        return chat.messagesAdapter.getView(position, null, chat.messagesList);
    }

    static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().replace("\u0000", "").trim();
    }

    static int tick(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.stato_lettura)).getDrawable()).getCreatedFromResId();
    }

    static void send(ConversazioneActivity chat, String text, boolean asFriend) {
        chat.messageEditText.setText(text);
        if (asFriend) chat.friendSendButton.performClick();
        else chat.sendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void select(ConversazioneActivity chat, int... positions) {
        for (int p : positions) chat.messagesList.setItemChecked(p, true);
    }

    static void menu(ConversazioneActivity chat, int id) {
        chat.onOptionsItemSelected(chat.toolbar.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    static void ok(View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<FakeMessage> saved(int chatId) {
        return MessageDatabase.getInstance(MainActivity.appContext).getMessagesByConversation(chatId).first;
    }

    @Test
    public void textsSentAsMeAndAsFriendAreShownSavedAndShownAgain() {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = open(0);
        assertEquals(View.GONE, chat.friendSendButton.getVisibility());
        chat.messageEditText.setText("x");
        assertEquals(View.VISIBLE, chat.friendSendButton.getVisibility());
        send(chat, "hello", false);
        send(chat, "hi you", true);
        assertEquals(View.GONE, chat.friendSendButton.getVisibility());

        View mine = row(chat, 0), friend = row(chat, 1);
        assertEquals("hello", shown(mine, R.id.txt_messaggio));
        assertEquals("hi you", shown(friend, R.id.txt_messaggio));
        assertEquals(chat.messages.get(0).getFormattedTime(DateFormat.is24HourFormat(chat)), shown(mine, R.id.txt_messaggio_ora));
        assertEquals(R.drawable.v_2_blues, tick(mine));
        assertNull(friend.findViewById(R.id.stato_lettura));
        assertEquals(0, saved(id).get(0).getAuthorId());
        assertEquals("hi you", saved(id).get(1).getText());
        assertEquals(1, saved(id).get(1).getAuthorId());

        back(chat);
        assertEquals("hi you", MainActivityTest.rowText(MainActivityTest.chatList(main), 0, R.id.txtConvUltimaChat));
        main = null;
        ConversazioneActivity again = open(0);
        assertEquals(2, again.messagesAdapter.getCount());
        assertEquals("hello", shown(row(again, 0), R.id.txt_messaggio));
    }

    @Test
    public void inGroupsOfBothKindsTheChosenMemberNameAndColourShow() {
        int bob = TestData.saveChat("Bob", 0);
        GroupDatabase groups = GroupDatabase.getInstance(MainActivity.appContext);
        groups.insertGroupMember(TestData.saveChat("Named", 1), new GroupLabel(0, "Carol", "E53935", 0));
        groups.insertGroupMember(TestData.saveChat("Contacts", 2), new GroupLabel(0, "", "1E88E5", bob));
        String[] names = {"Carol", "Bob"};
        int[] colours = {0xFFE53935, 0xFF1E88E5};
        for (int g = 1; g <= 2; g++) {
            ConversazioneActivity chat = open(g);
            send(chat, "hi all", true);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            TextView name = (TextView) row(chat, 0).findViewById(R.id.txt_nome_utente);
            assertEquals(names[g - 1], name.getText().toString());
            assertEquals(colours[g - 1], name.getCurrentTextColor());
        }
    }

    @Test
    public void selectedMessagesAreRepliedToRetimedRetickedAndDeleted() {
        int id = TestData.saveChat("Alice", 0, text("first", 0), text("second", 1), text("third", 0));
        ConversazioneActivity chat = open(0);
        select(chat, 1);
        assertTrue(chat.optionsMenu.findItem(R.id.actionReplyMessage).isVisible());
        chat.optionsMenu.performIdentifierAction(R.id.actionReplyMessage, 0);
        assertEquals(View.VISIBLE, chat.replyLayout.getVisibility());
        assertEquals("second", chat.replyMessageText.getText().toString());
        send(chat, "answer", false);
        assertEquals(View.GONE, chat.replyLayout.getVisibility());
        assertEquals("second", shown(row(chat, 3), R.id.replyMessage));

        select(chat, 0, 2);
        assertFalse(chat.optionsMenu.findItem(R.id.actionReplyMessage).isVisible());
        chat.optionsMenu.performIdentifierAction(R.id.editTime, 0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        ok(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        select(chat, 0);
        chat.optionsMenu.performIdentifierAction(R.id.editReadStatus, 0);
        AlertDialog ticks = (AlertDialog) ShadowDialog.getLatestDialog();
        ticks.findViewById(R.id.rdV2G).performClick();
        ok(ticks.getButton(DialogInterface.BUTTON_POSITIVE));
        FakeMessage nineOFive = text("", 0);
        nineOFive.setTime("09:05");
        assertEquals(nineOFive.getFormattedTime(DateFormat.is24HourFormat(chat)), shown(row(chat, 2), R.id.txt_messaggio_ora));
        assertEquals(R.drawable.v_2_gray, tick(row(chat, 0)));

        select(chat, 1);
        chat.optionsMenu.performIdentifierAction(R.id.actionDeleteMessages, 0);
        assertEquals(3, chat.messages.size());
        assertNull(row(chat, 2).findViewById(R.id.replyMessage));
        List<FakeMessage> rows = saved(id);
        assertEquals(3, rows.size());
        assertEquals("09:05", rows.get(0).getFormattedTime(true));
        assertEquals(1, rows.get(0).getReadStatus());
        assertEquals("09:05", rows.get(1).getFormattedTime(true));
        assertEquals("answer", rows.get(2).getText());
        assertEquals(0, rows.get(2).getReplyToId());
    }

    @Test
    public void menuAddsLabelSetsBadgeKeepsTogglesOpensScreensAndExportsText() throws Exception {
        int id = TestData.saveChat("Alice", 0, text("hi", 1), text("yo", 0));
        ConversazioneActivity chat = open(0);
        menu(chat, R.id.addDateLabel);
        assertEquals(chat.getString(R.string.default_date_divider), shown(row(chat, 2), R.id.txt_messaggio));
        assertEquals(-1, saved(id).get(2).getAuthorId());

        for (int toggle : new int[]{R.id.showDotsSettings, R.id.enableAudioSettings, R.id.enablePhotoEditorSettings})
            menu(chat, toggle);
        android.content.SharedPreferences prefs = chat.getSharedPreferences("PREF", 0);
        assertFalse(prefs.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true));
        assertFalse(prefs.getBoolean(ConversazioneActivity.ENABLE_AUDIO_KEY, true));
        assertTrue(prefs.getBoolean(ConversazioneActivity.ENABLE_PHOTO_EDITOR_KEY, false));
        assertFalse(chat.toolbar.getMenu().findItem(R.id.enableAudioSettings).isChecked());

        int[] items = {R.id.editContactInfo, R.id.showContactInfo, R.id.menu_conv_call, R.id.menu_conv_vcall};
        Class<?>[] screens = {ConversazioneInfoActivity.class, ProfileActivity.class, ChiamataActivity.class, ChiamataActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(chat, items[i]);
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(id, (int) ((Conversation) next.getSerializableExtra("con")).conversationId);
            if (i >= 2) assertEquals(i == 3, next.getBooleanExtra("videocall", false));
        }

        menu(chat, R.id.exportTxt);
        File[] exported = new File(Environment.getExternalStorageDirectory(), "FakeConversationExported").listFiles();
        List<String> lines = Files.readAllLines(exported[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("] Alice: hi"));
        assertTrue(lines.get(1).endsWith("] " + chat.getString(R.string.me) + ": yo"));

        menu(chat, R.id.setUnreadCount);
        AlertDialog unread = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) unread.findViewById(R.id.dialog_number_picker)).setValue(5);
        ok(unread.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(5, chat(id).getUnreadCount());

        menu(chat, R.id.settingsMenu);
        assertEquals(SettingsActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals("5", MainActivityTest.rowText(MainActivityTest.chatList(main), 0, R.id.txtUnreadCount));
    }

    @Test
    public void openingClearsUnreadAndAnUnknownContactShowsTheAddBlockFooter() {
        int id = TestData.saveChat("Stranger", 0, text("hello?", 1));
        Conversation stranger = chat(id);
        stranger.setUnreadCount(3);
        stranger.setUnknown(true);
        ConversationDatabase.getInstance(MainActivity.appContext).updateConversation(stranger);
        ConversazioneActivity chat = open(0);
        assertEquals(0, chat(id).getUnreadCount());
        assertEquals(1, chat.messagesList.getFooterViewsCount());
        assertEquals(View.GONE, chat.addBlockLayout.getVisibility());

        send(chat, "who are you?", false);
        settle();
        assertEquals(0, chat.messagesList.getFooterViewsCount());
        assertEquals(View.VISIBLE, chat.addBlockLayout.getVisibility());
        back(chat);
        View listRow = MainActivityTest.chatList(main).getAdapter().getView(0, null, null);
        assertEquals(View.GONE, listRow.findViewById(R.id.txtUnreadCount).getVisibility());
    }

    @Test
    public void contactCardButtonsReachTheChatTheCallsAndTheProfile() {
        TestData.saveChat("Alice", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnSendMessage, R.id.btnCall, R.id.btnVideoCall, R.id.btnInfo};
        String[] screens = {null, ChiamataActivity.class.getName(), ChiamataActivity.class.getName(), ProfileActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            ListView list = MainActivityTest.chatList(main);
            list.getAdapter().getView(0, null, list).findViewById(R.id.imgConvFoto).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            QuickContactInfo card = (QuickContactInfo) main.getSupportFragmentManager().findFragmentByTag("quick_contact");
            // The white message icon sits on a coloured cell of the white card.
            if (i == 0) assertEquals(main.getResources().getColor(R.color.colorPrimary),
                    ((android.graphics.drawable.ColorDrawable) card.getDialog().findViewById(buttons[i]).getBackground()).getColor());
            card.getDialog().findViewById(buttons[i]).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(i, intent.getIntExtra("azione", -1));
            ConversazioneActivity chat = start(intent);
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(screens[i], next == null ? null : next.getComponent().getClassName());
            if (i == 1 || i == 2) assertEquals(i == 2, next.getBooleanExtra("videocall", false));
        }
    }

    @Test
    public void aNewChatOpensWithATodayLabelAndItsInfoAndAReplyNotificationOpensItsChat() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionNewChat));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("nuovo", false));
        ConversazioneActivity chat = start(intent);
        assertEquals(chat.getString(R.string.today).toUpperCase(), shown(row(chat, 0), R.id.txt_messaggio));
        assertEquals(ConversazioneInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        int id = TestData.saveChat("Bob", 0);
        Intent reply = new Intent(main, MainActivity.class).putExtra("con_pos", id);
        MainActivity replied = Robolectric.buildActivity(MainActivity.class, reply).setup().get();
        Conversation opened = (Conversation) shadowOf(replied).getNextStartedActivityForResult().intent.getSerializableExtra("con");
        assertEquals("Bob", opened.getFriendName());
    }

    @Test
    public void onlyMessagesCanBeSelectedNotLabelsOrTheFooter() {
        int id = TestData.saveChat("Stranger", 0, text("hi", 1));
        Conversation stranger = chat(id);
        stranger.setUnknown(true);
        ConversationDatabase.getInstance(MainActivity.appContext).updateConversation(stranger);
        ConversazioneActivity chat = open(0);
        menu(chat, R.id.addDateLabel);
        select(chat, 1, 2, 0);
        assertFalse(chat.messagesList.isItemChecked(1));
        assertFalse(chat.messagesList.isItemChecked(2));
        assertEquals(1, chat.messagesAdapter.getSelectedItems().size());
        assertTrue(chat.messagesAdapter.getSelectedItems().get(0));
    }

    @Test
    public void ticksFollowTheReadStatusAndOnlyMyMessagesHaveThem() {
        FakeMessage sent = text("a", 0), received = text("b", 0), read = text("c", 0);
        received.setReadStatus(1);
        read.setReadStatus(2);
        TestData.saveChat("Alice", 0, sent, received, read, text("d", 1));
        ConversazioneActivity chat = open(0);
        assertEquals(R.drawable.v_1_gray, tick(row(chat, 0)));
        assertEquals(R.drawable.v_2_gray, tick(row(chat, 1)));
        assertEquals(R.drawable.v_2_blues, tick(row(chat, 2)));
        assertNull(row(chat, 3).findViewById(R.id.stato_lettura));
    }

    @Test
    public void tooManyMessagesWarningsShowOnlyOnce() {
        List<FakeMessage> many = new ArrayList<>();
        for (int i = 0; i < 100; i++) many.add(text("m" + i, i % 2));
        TestData.saveChat("Chatty", 0, many.toArray(new FakeMessage[0]));
        ConversazioneActivity chat = open(0);
        send(chat, "one more", false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        send(chat, "and another", false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(102, chat.messages.size());
    }
}
