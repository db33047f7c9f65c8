package f.industries.fakemessagex;


import java.lang.reflect.Field;

import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.DatabaseHelper;
import f.industries.fakemessagex.WhatsappManager.EventDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;

// Shared set-up: each test gets fresh database helpers bound to its own application.
public class TestData {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{ConversationDatabase.class, MessageDatabase.class, GroupDatabase.class,
                DatabaseHelper.class, EventDatabase.class, StatusDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MainActivity.appContext = org.robolectric.RuntimeEnvironment.getApplication();
        // A fresh event bus: no subscribers or sticky events left over from an earlier test.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The first-run intro is done, so MainActivity opens straight on the chat list.
        MainActivity.appContext.getSharedPreferences("PREF", 0).edit().putBoolean(MainActivity.INTRO_DONE_KEY, true).commit();
    }

    public static FakeMessage text(String text, int authorId) {
        FakeMessage m = new FakeMessage(FakeMessage.MessageType.TEXT);
        m.setText(text);
        m.setAuthorId(authorId);
        return m;
    }

    /** Saves a chat with the given messages and returns its id. */
    public static int saveChat(String name, int groupFlag, FakeMessage... messages) {
        ConversationDatabase cdb = ConversationDatabase.getInstance(MainActivity.appContext);
        Conversation c = new Conversation();
        c.setFriendName(name);
        c.setGroupFlag(groupFlag);
        c.setMessages(new java.util.ArrayList<>(java.util.Arrays.asList(messages)));
        cdb.insertConversation(c, MessageDatabase.getInstance(MainActivity.appContext), groupFlag);
        return cdb.getLastId();
    }
}
