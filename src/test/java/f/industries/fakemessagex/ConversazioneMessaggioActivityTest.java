/*
 * Robolectric tests for the single-message editor. A chat is saved through TestData, and the
 * editor is opened with one of its messages, that message's row and the chat. The tests edit
 * fields or delete, then read the result intent: it always carries "con_pos" with the row, and
 * after a save it also holds the edited FakeMessage under "con". Deleting leaves "con" out. The
 * chat and result helpers here are also used by ConversazioneInfoActivityTest.
 */
package f.industries.fakemessagex;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversazioneMessaggioActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /**
     * Reloads every conversation from the database on each call and returns the one with the given
     * id, or null when none matches.
     */
    static Conversation chat(int id) {
        for (Conversation c : ConversationDatabase.getInstance(MainActivity.appContext).getConversations(MessageDatabase.getInstance(MainActivity.appContext)))
            if (c.conversationId == id) return c;
        return null;
    }

    // Started as the chat screen starts it: the tapped message, its row and the chat.
    static ConversazioneMessaggioActivity open(Conversation chat, int row) {
        // "MSg" carries the message object itself and "con_pos" its row in the chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversazioneMessaggioActivity.class)
                .putExtra("MSg", chat.getMessages().get(row)).putExtra("con_pos", row).putExtra("con", chat);
        return Robolectric.buildActivity(ConversazioneMessaggioActivity.class, intent).setup().get();
    }

    /**
     * Fails at once unless the screen finished with RESULT_OK, then hands back the data intent for
     * further checks.
     */
    static Intent result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void editTextAndTicksThenDeleteAnother() {
        Conversation chat = chat(TestData.saveChat("Alice", 0, TestData.text("hi", 0), TestData.text("bye", 1)));
        ConversazioneMessaggioActivity editor = open(chat, 0);
        EditText text = (EditText) editor.findViewById(R.id.txtMessaggio);
        assertEquals("hi", text.getText().toString());
        text.setText("hello");
        // The rdV2B option must give read status 2, while the author stays 0.
        editor.findViewById(R.id.rdV2B).performClick();
        editor.findViewById(R.id.btnSalva).performClick();
        Intent edited = result(editor);
        assertEquals(0, edited.getIntExtra("con_pos", -1));
        FakeMessage message = (FakeMessage) edited.getSerializableExtra("con");
        assertEquals("hello", message.getText());
        assertEquals(2, message.getReadStatus());
        assertEquals(0, message.getAuthorId());

        // Opened on row 1 of the same chat object; the edit above was only returned, and this chat
        // was not reloaded.
        ConversazioneMessaggioActivity deleter = open(chat, 1);
        deleter.findViewById(R.id.btnElimina).performClick();
        Intent deleted = result(deleter);
        assertEquals(1, deleted.getIntExtra("con_pos", -1));
        // A delete returns the row but no message.
        assertFalse(deleted.hasExtra("con"));
    }

    @Test
    public void timeSideAndStarAreEditedAndLabelsKeepTheirSide() {
        // The second line has author -1, and its type is set to OTHER below, making it a label
        // rather than a sent message.
        Conversation chat = chat(TestData.saveChat("Alice", 0, TestData.text("hi", 1), TestData.text("TODAY", -1)));
        chat.getMessages().get(1).type = FakeMessage.MessageType.OTHER;
        ConversazioneMessaggioActivity editor = open(chat, 0);
        editor.findViewById(R.id.txtOrarioMessaggio).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7 and 5 must show as "07:05", zero-padding both hours and minutes.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((TextView) editor.findViewById(R.id.txtOrarioMessaggio)).getText().toString());
        // Moves the message from author 1 to the user's side, author 0.
        editor.findViewById(R.id.rdMe).performClick();
        editor.findViewById(R.id.chkStarred).performClick();
        editor.findViewById(R.id.btnSalva).performClick();
        FakeMessage message = (FakeMessage) result(editor).getSerializableExtra("con");
        assertEquals("07:05", message.getFormattedTime(true));
        assertEquals(0, message.getAuthorId());
        assertTrue(message.isStarred());

        // Saving a label unchanged must keep author -1 instead of taking a side from the radio
        // buttons.
        ConversazioneMessaggioActivity label = open(chat, 1);
        label.findViewById(R.id.btnSalva).performClick();
        assertEquals(-1, ((FakeMessage) result(label).getSerializableExtra("con")).getAuthorId());
    }
}
