/*
 * Exercises the stores behind the chat screens through their singletons: conversations and
 * messages, group members, call logs, scheduled events, and statuses with their views. setUp
 * resets the singletons, so each test uses helpers bound to that test's application, and each test
 * assumes no chats are saved yet. The loader test saves rows for two chats and loads them with a
 * pool holding only one. This shows that rows are linked to the pool's own Conversation objects by
 * id and dropped when the pool has no match. The sorting test calls StatusDatabase's static
 * helpers with clock times taken relative to now.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.Schedule.ScheduledEvent;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.Utils.Pair;
import f.industries.fakemessagex.WhatsappManager.Sta.StaItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StatusItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    Context context;
    MessageDatabase messages;
    ConversationDatabase chats;

    @Before
    public void setUp() throws Exception {
        // Must run before the getInstance calls below, so that they create helpers for this
        // application.
        TestData.reset();
        context = RuntimeEnvironment.getApplication();
        messages = MessageDatabase.getInstance(context);
        chats = ConversationDatabase.getInstance(context);
    }

    /**
     * Keeps today's date and the current seconds and replaces only the hour and minute. Results
     * are therefore relative to the moment the test runs.
     */
    static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void conversationRoundTripUpdateAndUnreadCount() {
        // saveChat returns the last inserted id. The group flag 2 must come back unchanged.
        int id = TestData.saveChat("Carla", 2, TestData.text("a", 1));
        Conversation c = chats.getConversations(messages).get(0);
        assertEquals(id, (int) c.conversationId);
        assertEquals("Carla", c.getFriendName());
        assertEquals(2, c.getGroupFlag());
        assertEquals("a", c.getLastMessage(context).getText());

        c.setStatusText("busy");
        // The second argument is what isLastSeenTime reports after the round trip.
        c.setLastSeen("12:30", true);
        c.setUnknown(true);
        chats.updateConversation(c);
        // The unread count starts at 0 and rises to 1 after one increment.
        chats.incrementUnreadCount(id);
        Conversation back = chats.getConversations(messages).get(0);
        assertEquals("busy", back.getStatusText());
        assertTrue(back.isLastSeenTime());
        assertTrue(back.isUnknown());
        assertEquals(1, back.getUnreadCount());
        // Asked by id, the list holds just that conversation, not the table's first.
        int other = TestData.saveChat("Dan", 0);
        assertEquals(1, chats.getConversations(messages, other).size());
        assertEquals("Dan", chats.getConversations(messages, other).get(0).getFriendName());
        // deleteConversation reports true for each removed chat, and after both deletions the list
        // is empty.
        assertTrue(chats.deleteConversation(other));
        assertTrue(chats.deleteConversation(id));
        assertTrue(chats.getConversations(messages).isEmpty());
    }

    @Test
    public void messagesLinkRepliesAndReportHighestSender() {
        int chat = TestData.saveChat("Group", 1);
        // insertMessage returns the new row id, which the reply then points at.
        int first = (int) messages.insertMessage(chat, TestData.text("question", 3));
        FakeMessage reply = TestData.text("answer", 0);
        reply.setReplyToId(first);
        messages.insertMessage(chat, reply);
        // A message in another chat, by author 5, must affect neither this chat's list nor its
        // highest sender.
        messages.insertMessage(TestData.saveChat("Other", 0), TestData.text("elsewhere", 5));

        Pair<ArrayList<FakeMessage>, Integer> result = messages.getMessagesByConversation(chat);
        assertEquals(2, result.first.size());
        // The reply's parent is the very object listed first, linked in memory rather than loaded
        // again.
        assertSame(result.first.get(0), result.first.get(1).getParent());
        // The second value is the highest author id in this chat: 3, since 0 is lower and the 5 is
        // elsewhere.
        assertEquals(3, (int) result.second);

        // Of these positional arguments, the assertions pin down the text, a read status of 2 and
        // the starred flag.
        messages.updateMessage(first, chat, "edited", "10:00", 1, 2, true, 0);
        FakeMessage edited = messages.getMessagesByConversation(chat).first.get(0);
        assertEquals("edited", edited.getText());
        assertEquals(2, edited.getReadStatus());
        assertTrue(edited.isStarred());
        messages.deleteMessage(first);
        // Once its target is deleted, the remaining reply loads with a null parent.
        assertNull(messages.getMessagesByConversation(chat).first.get(0).getParent());
        // A chat with no messages reports 1 as its highest sender.
        assertEquals(1, (int) messages.getMessagesByConversation(TestData.saveChat("Empty", 0)).second);
    }

    @Test
    public void groupMembersRoundTrip() {
        GroupDatabase groups = GroupDatabase.getInstance(context);
        // The returned row id is what the update and getById use later.
        int row = groups.insertGroupMember(7, new GroupLabel(0, "Ann", "#ff0000", 0));
        groups.insertGroupMember(7, new GroupLabel(0, "Ben", "#00ff00", 0));
        groups.updateGroupMember(new GroupLabel(row, "Anna", "#0000ff", 0));
        LabelGroup group = groups.getConversationGroup(7);
        assertEquals(2, group.items.size());
        assertEquals("Anna", group.getById(row).name);
        // The colour string "#0000ff" is stored and read back as the opaque ARGB value 0xff0000ff.
        assertEquals(0xff0000ff, group.getById(row).getColorValue());
        // Deleting by group id 7 removes both of its members.
        groups.deleteGroupMembersByGroupId(7);
        assertEquals(0, groups.getConversationGroup(7).items.size());
    }

    @Test
    public void loadersDropRowsWhoseChatIsGone() {
        TestData.saveChat("Kept", 0);
        TestData.saveChat("Gone", 0);
        ArrayList<Conversation> all = chats.getConversations(messages);
        // Relies on getConversations returning chats in the order they were saved.
        Conversation kept = all.get(0), gone = all.get(1);

        DatabaseHelper calls = DatabaseHelper.getInstance(context);
        for (Conversation c : all) {
            CallLog call = new CallLog();
            call.conversationId = c.conversationId;
            call.duration = "01:02";
            call.direction = CallLog.CallDirection.OUTGOING;
            // Only the call for the gone chat is missed, so a loaded call with missed false must
            // belong to the kept chat.
            call.missed = c == gone;
            call.time = Calendar.getInstance();
            calls.insertCall(call);
        }
        EventDatabase events = EventDatabase.getInstance(context);
        for (Conversation c : all) {
            ScheduledEvent e = new ScheduledEvent();
            e.chatId = c.conversationId;
            e.triggerType = ScheduledEvent.TriggerType.TIME;
            e.actionType = ScheduledEvent.ActionType.MESSAGE;
            e.triggerTime = at(9, 15);
            e.message = "hello " + c.getFriendName();
            events.insertEvent(e);
        }
        StatusDatabase statuses = StatusDatabase.getInstance(context);
        // Owner -1 matches no chat at all, unlike the two chat ids.
        for (int owner : new int[]{-1, kept.conversationId, gone.conversationId}) {
            StaItem s = new StaItem();
            s.setPosition(owner);
            s.setPath("/img" + owner);
            s.setTime(at(8, 0));
            statuses.insertStatus(s);
        }
        StatusItem view = new StatusItem();
        view.setOwner(kept);
        // The three statuses were inserted one after another, so the last id minus 2 is the first
        // one, owned by -1. With ids 1, 2 and 3, that is 3−2=1.
        view.setPosition(statuses.getLastId(true) - 2);
        view.setTime("08:05");
        statuses.insertView(view);

        ArrayList<Conversation> pool = new ArrayList<>(Arrays.asList(kept));
        // The pool holds only the kept chat. Its single call comes back linked to that same
        // object.
        ArrayList<CallLog> log = calls.loadCalls(pool);
        assertEquals(1, log.size());
        assertSame(kept, log.get(0).contact);
        assertEquals("01:02", log.get(0).duration);
        assertFalse(log.get(0).missed);
        assertEquals(1, calls.loadCalls(all).size());

        // Events are matched to the pool by chatId. The trigger time keeps the 9:15 hour it was
        // saved with.
        ArrayList<ScheduledEvent> loaded = events.loadEvents(pool);
        assertEquals(1, loaded.size());
        assertEquals("hello Kept", loaded.get(0).message);
        assertEquals(9, loaded.get(0).triggerTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, events.loadEvents(all).size());

        HashMap<Integer, ArrayList<StaItem>> map = statuses.loadStatuses(pool);
        // There are two keys: -1, which is kept even though no chat matches it, and the kept chat.
        // The gone chat's status is dropped.
        assertEquals(2, map.size());
        assertEquals("/img-1", map.get(-1).get(0).getPath());
        assertEquals(1, map.get(-1).get(0).getSeenBy().size());
        // The view's owner is resolved to the pool's object, not a new Conversation.
        assertSame(kept, map.get(-1).get(0).getSeenBy().get(0).getOwner());
        assertSame(kept, map.get(kept.conversationId).get(0).getContact());
        assertFalse(statuses.loadStatuses(all).containsKey(gone.conversationId));
    }

    /**
     * Builds a status with the given id whose time is today at hh:mm.
     */
    static StaItem status(int id, String hhmm) {
        StaItem s = new StaItem();
        s.setId(id);
        String[] p = hhmm.split(":");
        s.setTime(at(Integer.parseInt(p[0]), Integer.parseInt(p[1])));
        return s;
    }

    @Test
    public void statusSortingPutsFutureTimesApartAndOrdersByTime() {
        // "23:59" is still ahead today (seen flag on); "00:00" and "00:01" have passed.
        ArrayList<StaItem> items = new ArrayList<>(Arrays.asList(status(1, "00:01"), status(2, "23:59"), status(3, "00:00")));
        // Tracing the result: the still-future 23:59 comes first with seen set, then the past
        // times earliest first, 00:00 then 00:01, giving ids 2, 3, 1.
        StatusDatabase.sortStatuses(items);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(items.get(0).getId(), items.get(1).getId(), items.get(2).getId()));
        assertTrue(items.get(0).seen);
        assertFalse(items.get(1).seen);

        ArrayList<StatusItem> views = new ArrayList<>();
        for (String t : new String[]{"00:00", "23:59", "00:01"}) {
            StatusItem v = new StatusItem();
            v.setTime(t);
            views.add(v);
        }
        // Views come out as past times latest first, 00:01 then 00:00, with the still-future 23:59
        // last.
        StatusDatabase.sortViews(views);
        assertEquals("00:01", views.get(0).getTime(true));
        assertEquals("00:00", views.get(1).getTime(true));
        assertEquals("23:59", views.get(2).getTime(true));

        TreeMap<Integer, StaItem> byOwner = new TreeMap<>();
        byOwner.put(10, status(1, "07:00"));
        byOwner.put(11, status(2, "09:00"));
        byOwner.put(12, status(3, "08:00"));
        byOwner.get(11).seen = true;
        // Keys come back as 12 (08:00) before 10 (07:00), unseen and latest first, then 11, which
        // is marked seen.
        assertEquals(Arrays.asList(12, 10, 11), new ArrayList<>(StatusDatabase.sortMapByTime(byOwner).keySet()));
    }
}
