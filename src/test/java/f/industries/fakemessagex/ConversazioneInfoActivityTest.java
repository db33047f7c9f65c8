/*
 * Robolectric tests for the contact-info screen. Each test saves chats through TestData and opens
 * the screen with the chat and position extras, as the chat screen does. It then drives the
 * screen's widgets and dialogs and checks both the result intent and what the conversation, group
 * and message databases now hold. The chat lookup and result check are borrowed from
 * ConversazioneMessaggioActivityTest. Dialogs are reached as the latest shown one, so each test
 * clicks in the order that opens them, and group members are added before messages are written
 * under their ids.
 */
package f.industries.fakemessagex;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.thebluealliance.spectrum.SpectrumDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.chat;
import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.result;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import f.industries.fakemessagex.Utils.CommonUtils;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversazioneInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        // The application's removedUserIds outlives a single activity, so it is cleared here; the
        // group test counts exactly one removed id.
        TestData.reset();
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).removedUserIds.clear();
    }

    // Started as the chat screen's "edit contact info" starts it.
    static ConversazioneInfoActivity open(Conversation chat) {
        // "con_pos" is always 0 here; these tests only read "con" back from the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversazioneInfoActivity.class)
                .putExtra("con", chat).putExtra("con_pos", 0);
        // setup() carries the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(ConversazioneInfoActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first EditText under a view, or null when there is none.
     * It finds the rename dialog's field, which has no id the test can use.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void renameAndLastSeenAsTimeThenAsTextAreSaved() {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneInfoActivity info = open(chat(id));
        ((EditText) info.findViewById(R.id.txtNomeContatto)).setText("Bob");
        // Tapping the last-seen time opens a TimePickerDialog; 21 and 5 confirmed with OK must be
        // stored as "21:05", with the minutes zero-padded.
        info.findViewById(R.id.txtUltimoAccessoOrario).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving must both return the edited chat in the result and write it to the database, so
        // both are checked.
        info.findViewById(R.id.btnSalvaInfo).performClick();
        assertEquals("Bob", ((Conversation) result(info).getSerializableExtra("con")).getFriendName());
        Conversation saved = chat(id);
        assertEquals("Bob", saved.getFriendName());
        assertTrue(saved.isLastSeenTime());
        assertEquals("21:05", saved.getLastSeen());

        // Reopened from the saved copy so this pass starts in time mode and must switch it to
        // text.
        ConversazioneInfoActivity again = open(saved);
        again.findViewById(R.id.rdTesto).performClick();
        ((EditText) again.findViewById(R.id.txtUltimoAccessoTesto)).setText("on holiday");
        // Back press alone must also save and finish with RESULT_OK, which result() asserts.
        again.onBackPressed();
        result(again);
        assertFalse(chat(id).isLastSeenTime());
        assertEquals("on holiday", chat(id).getLastSeenText(again));
    }

    @Test
    public void groupMembersAreAddedRenamedRecolouredAndDeleted() {
        // Alice's second line uses the value 1, the same as the first member's id, so her two
        // lines surviving later shows a member's deletion stays within the group's conversation.
        int alice = TestData.saveChat("Alice", 0, TestData.text("hi", 0), TestData.text("hello", 1));
        int id = TestData.saveChat("Team", 1);
        ConversazioneInfoActivity info = open(chat(id));
        // Each click adds one member, giving the two rows counted below.
        info.findViewById(R.id.btnAddUser).performClick();
        info.findViewById(R.id.btnAddUser).performClick();
        ListView list = (ListView) info.findViewById(R.id.lstGroupUsers);
        assertEquals(2, list.getAdapter().getCount());
        // The first member's row id is 1, also the type of a line in a one-to-one chat.
        MessageDatabase messages = MessageDatabase.getInstance(info);
        LabelGroup added = GroupDatabase.getInstance(info).getConversationGroup(id);
        assertEquals(1, added.items.valueAt(0).id);
        // Each message is written under a member's id, so deleting that member can be checked
        // against the lines left.
        messages.insertMessage(id, TestData.text("from Kim", added.items.valueAt(0).id));
        messages.insertMessage(id, TestData.text("from Zoe", added.items.valueAt(1).id));

        // getView builds row 1 afresh; its buttons act on the second member, who becomes Carol.
        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.btnRenameUser).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Carol");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        second.findViewById(R.id.btnChangeColor).performClick();
        // The colour picker is shown as a fragment, and pending transactions must run before
        // findFragmentByTag can see it.
        info.getSupportFragmentManager().executePendingTransactions();
        SpectrumDialog colours = (SpectrumDialog) info.getSupportFragmentManager().findFragmentByTag("dialogo_colore_adapter");
        // Picking 0xFF1E88E5 and confirming must store the colour as "#1E88E5", with the alpha
        // byte dropped.
        colours.onColorSelected(0xFF1E88E5);
        ((AlertDialog) colours.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the change is written before the next step.
        ShadowLooper.idleMainLooper();

        // Deletes the first member, Kim, after confirming in the MaterialDialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeleteUser).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Expected end state: only Carol is left, with her new name and colour; one removed id is
        // recorded, and it is not hers; Alice keeps both lines; only Zoe's line remains in the
        // group.
        LabelGroup group = GroupDatabase.getInstance(info).getConversationGroup(id);
        assertEquals(1, group.items.size());
        GroupLabel carol = group.items.valueAt(0);
        assertEquals("Carol", carol.name);
        assertEquals("#1E88E5", carol.getHexColor());
        assertEquals(1, ((AnalyticsApplication) info.getApplication()).removedUserIds.size());
        assertFalse(((AnalyticsApplication) info.getApplication()).removedUserIds.contains(carol.id));
        assertEquals(2, messages.getMessagesByConversation(alice).first.size());
        assertEquals(1, messages.getMessagesByConversation(id).first.size());
        assertEquals("from Zoe", messages.getMessagesByConversation(id).first.get(0).getText());
        info.onBackPressed();
        // Back press after group edits must still return the chat under "con".
        assertTrue(result(info).hasExtra("con"));
    }

    @Test
    public void groupOfContactsAddsAContactAndMakesItTheCreator() {
        int alice = TestData.saveChat("Alice", 0);
        int id = TestData.saveChat("Friends", 2);
        ArrayList<Conversation> chats = new ArrayList<>();
        chats.add(chat(alice));
        // The screen is expected to take the contacts it offers from this sticky list of chats.
        EventBus.getDefault().postSticky(chats);
        ConversazioneInfoActivity info = open(chat(id));
        info.findViewById(R.id.btnAddUser).performClick();
        AlertDialog contacts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the contact list is Alice, the only chat posted.
        contacts.getListView().performItemClick(null, 0, 0);
        info.findViewById(R.id.txtCreatore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        info.onBackPressed();
        // Removed so the sticky chat list cannot reach later tests.
        EventBus.getDefault().removeAllStickyEvents();

        // The added member must point at Alice's conversation, and she must become the chat's
        // creator.
        assertEquals(alice, GroupDatabase.getInstance(info).getConversationGroup(id).items.valueAt(0).conversationId);
        assertEquals(alice, chat(id).getCreatorId());
    }

    /**
     * Native graphics so the bitmap below is really encoded as a PNG and the cropper can decode
     * it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsPickedCroppedAndKeptWithStoragePermission() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneInfoActivity info = open(chat(id));
        ShadowActivity screen = shadowOf(info);
        info.findViewById(R.id.imgFotoContatto).performClick();
        // Tapping the picture without storage permission must first request READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        // Both results are -1, PackageManager's PERMISSION_DENIED value; after a denial the screen
        // must show a dialog.
        info.onRequestPermissionsResult(7, new String[0], new int[]{-1, -1});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With both storage permissions granted, the same tap must start the image chooser
        // instead.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.imgFotoContatto).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        // A 40 by 20 PNG in the cache dir stands as the picked image, so the cropper has real
        // pixels to load.
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file must make the screen start the crop activity next.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // Runs the real CropImageActivity and hands its result code and intent back to the info
        // screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Back press saves; the picture path must then sit directly in the app's images dir and
        // the file must be non-empty.
        info.onBackPressed();

        File picture = new File(chat(id).getUserPictureUrl());
        assertEquals(CommonUtils.getImagesDir(info), picture.getParentFile());
        assertTrue(picture.length() > 0);
    }
}
