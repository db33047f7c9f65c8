/*
 * Robolectric tests for the main chat list. Each test resets stored data, seeds chats and messages
 * through TestData and the databases, builds MainActivity and reads what its lstChats adapter
 * shows. chatList gives the list a real size before it is read, and rowText builds a fresh row
 * through the adapter so a row's text can be read without scrolling. The tests cover listing chats
 * with their last message, an empty store, chats created from the menu surviving a restart, a
 * contact row recycled for a group, and deleting a chat together with its messages and group
 * memberships.
 */
package f.industries.fakemessagex;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored data so every test starts only from what it seeds itself; the row counts
        // asserted below (2, 0, 3) depend on this.
        TestData.reset();
    }

    /**
     * Measures with EXACTLY specs and lays the list out at 720 by 1280 so it has the size of a
     * screen before tests read it.
     */
    static ListView chatList(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lstChats);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Passes null as the view to recycle, so the adapter builds a new row for the position; the
     * cast fails if id names a view that is not a TextView.
     */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsSavedChatsWithTheirLastMessage() {
        // Alice's messages are saved as "hi" and then "see you", so her row is expected to show
        // the later one, not the first.
        TestData.saveChat("Alice", 0, TestData.text("hi", 1), TestData.text("see you", 0));
        TestData.saveChat("Bob", 0, TestData.text("ok", 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = chatList(activity);
        // Rows are expected in the order the chats were saved, so Alice comes first and Bob
        // second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice", rowText(list, 0, R.id.txtConvNome));
        assertEquals("see you", rowText(list, 0, R.id.txtConvUltimaChat));
        assertEquals("Bob", rowText(list, 1, R.id.txtConvNome));
        assertEquals("ok", rowText(list, 1, R.id.txtConvUltimaChat));
    }

    @Test
    public void emptyDatabaseShowsEmptyList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, chatList(activity).getAdapter().getCount());
    }

    @Test
    public void newChatAndGroupsSurviveARestart() {
        // The controller is kept so the first activity can run through pause, stop and destroy
        // before a second one is built, which makes the later checks a real restart.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Each of the three menu actions is expected to add one chat, giving the three rows
        // checked next.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewChat));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewGroup));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionNewContactGroup));
        assertEquals(3, chatList(activity).getAdapter().getCount());
        controller.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = chatList(again);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.default_user_name), rowText(list, 0, R.id.txtConvNome));
        // After the restart the chats keep their creation order and kind: the new chat has group
        // flag 0, the new group 1 and the new contact group 2.
        assertEquals(0, again.chatAdapter.getChat(0).getGroupFlag());
        assertEquals(1, again.chatAdapter.getChat(1).getGroupFlag());
        assertEquals(2, again.chatAdapter.getChat(2).getGroupFlag());
        assertEquals(activity.getString(R.string.default_group_name), rowText(list, 2, R.id.txtConvNome));
    }

    @Test
    public void aRowRecycledForAGroupOpensNoContactCardFromItsPicture() {
        TestData.saveChat("Alice", 0);
        TestData.saveChat("Team", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = chatList(activity);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0, built for the contact Alice, is handed back as the view to recycle for Team
        // (group flag 1), so the group row reuses a contact row.
        View groupRow = list.getAdapter().getView(1, row, list);
        // performClick returns false when no click listener is set, so the picture of the reused
        // row must have lost any handler it had for the contact.
        assertFalse(groupRow.findViewById(R.id.imgConvFoto).performClick());
        // Runs any fragment transaction the click might have committed, so the null check below
        // cannot pass just because a commit is still pending.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("quick_contact"));
    }

    @Test
    public void longPressDeletesChatAndItsMessagesAfterConfirming() {
        int alice = TestData.saveChat("Alice", 0, TestData.text("hi", 1));
        int bob = TestData.saveChat("Bob", 0, TestData.text("ok", 1));
        // Alice is also a member of two contact groups; her first member row id is 1, the type
        // that marks my own lines in one-to-one chats.
        int team = TestData.saveChat("Team", 2), club = TestData.saveChat("Club", 2);
        GroupDatabase groups = GroupDatabase.getInstance(MainActivity.appContext);
        MessageDatabase messages = MessageDatabase.getInstance(MainActivity.appContext);
        // insertGroupMember returns the new member's id, and that id is used as the message's
        // author, tying each group message to the member who sent it.
        messages.insertMessage(team, TestData.text("from Alice", groups.insertGroupMember(team, new GroupLabel(0, "", "1E88E5", alice))));
        messages.insertMessage(team, TestData.text("from Bob", groups.insertGroupMember(team, new GroupLabel(0, "", "E53935", bob))));
        messages.insertMessage(club, TestData.text("Alice again", groups.insertGroupMember(club, new GroupLabel(0, "", "1E88E5", alice))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = chatList(activity);

        // Long-presses position 0, Alice's row; the view and id arguments are null and 0, so only
        // the position matters to the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Nothing is deleted yet; the chat goes only after the positive button of this dialog is
        // clicked.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread after the click, so the adapter and databases are
        // updated before the checks.
        ShadowLooper.idleMainLooper();

        // Four chats before, three after: Alice is gone and Bob moves up to row 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bob", rowText(list, 0, R.id.txtConvNome));
        assertTrue(messages.getMessagesByConversation(alice).first.isEmpty());
        assertEquals("ok", messages.getMessagesByConversation(bob).first.get(0).getText());
        // In Team only Alice's member row and her message go, while Bob's member row and "from
        // Bob" stay.
        assertEquals(1, groups.getConversationGroup(team).items.size());
        assertEquals(bob, groups.getConversationGroup(team).items.valueAt(0).conversationId);
        assertEquals(1, messages.getMessagesByConversation(team).first.size());
        assertEquals("from Bob", messages.getMessagesByConversation(team).first.get(0).getText());
        // Club had Alice as its only member, so it is left with no members and no messages,
        // although the chat itself remains among the three rows.
        assertEquals(0, groups.getConversationGroup(club).items.size());
        assertTrue(messages.getMessagesByConversation(club).first.isEmpty());
    }
}
