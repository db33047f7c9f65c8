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

import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.chat;
import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversazioneInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).removedUserIds.clear();
    }

    // Started as the chat screen's "edit contact info" starts it.
    static ConversazioneInfoActivity open(Conversation chat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversazioneInfoActivity.class)
                .putExtra("con", chat).putExtra("con_pos", 0);
        return Robolectric.buildActivity(ConversazioneInfoActivity.class, intent).setup().get();
    }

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
        info.findViewById(R.id.txtUltimoAccessoOrario).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        info.findViewById(R.id.btnSalvaInfo).performClick();
        assertEquals("Bob", ((Conversation) result(info).getSerializableExtra("con")).getFriendName());
        Conversation saved = chat(id);
        assertEquals("Bob", saved.getFriendName());
        assertTrue(saved.isLastSeenTime());
        assertEquals("21:05", saved.getLastSeen());

        ConversazioneInfoActivity again = open(saved);
        again.findViewById(R.id.rdTesto).performClick();
        ((EditText) again.findViewById(R.id.txtUltimoAccessoTesto)).setText("on holiday");
        again.onBackPressed();
        result(again);
        assertFalse(chat(id).isLastSeenTime());
        assertEquals("on holiday", chat(id).getLastSeenText(again));
    }

    @Test
    public void groupMembersAreAddedRenamedRecolouredAndDeleted() {
        int id = TestData.saveChat("Team", 1);
        ConversazioneInfoActivity info = open(chat(id));
        info.findViewById(R.id.btnAddUser).performClick();
        info.findViewById(R.id.btnAddUser).performClick();
        ListView list = (ListView) info.findViewById(R.id.lstGroupUsers);
        assertEquals(2, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.btnRenameUser).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Carol");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        first.findViewById(R.id.btnChangeColor).performClick();
        info.getSupportFragmentManager().executePendingTransactions();
        SpectrumDialog colours = (SpectrumDialog) info.getSupportFragmentManager().findFragmentByTag("dialogo_colore_adapter");
        colours.onColorSelected(0xFF1E88E5);
        ((AlertDialog) colours.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        list.getAdapter().getView(1, null, list).findViewById(R.id.btnDeleteUser).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        LabelGroup group = GroupDatabase.getInstance(info).getConversationGroup(id);
        assertEquals(1, group.items.size());
        GroupLabel carol = group.items.valueAt(0);
        assertEquals("Carol", carol.name);
        assertEquals("#1E88E5", carol.getHexColor());
        assertEquals(1, ((AnalyticsApplication) info.getApplication()).removedUserIds.size());
        assertFalse(((AnalyticsApplication) info.getApplication()).removedUserIds.contains(carol.id));
        info.onBackPressed();
        assertTrue(result(info).hasExtra("con"));
    }
}
