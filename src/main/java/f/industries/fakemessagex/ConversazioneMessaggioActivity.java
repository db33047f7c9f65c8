package f.industries.fakemessagex;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vanniktech.emoji.EmojiEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.adapter.GroupUsersAdapter;

/**
 * Edits one message of a chat (text, time, author, read ticks, star) and hands it back to
 * ConversazioneActivity with its list position; a result without "con" means it was deleted.
 */
public class ConversazioneMessaggioActivity extends AppCompatActivity {
    FakeMessage message;
    Conversation conversation;
    int position;
    LabelGroup group;

    EmojiEditText txtMessaggio;
    TextView txtOrario;
    RadioGroup rdgStato;
    RadioButton rdMe;
    RadioButton rdAmico;
    CheckBox chkStarred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione_messaggio);
        message = (FakeMessage) getIntent().getSerializableExtra("MSg");
        position = getIntent().getIntExtra("con_pos", 0);
        conversation = (Conversation) getIntent().getSerializableExtra("con");

        txtMessaggio = (EmojiEditText) findViewById(R.id.txtMessaggio);
        txtOrario = (TextView) findViewById(R.id.txtOrarioMessaggio);
        rdgStato = (RadioGroup) findViewById(R.id.rdgStato);
        rdMe = (RadioButton) findViewById(R.id.rdMe);
        rdAmico = (RadioButton) findViewById(R.id.rdAmico);
        chkStarred = (CheckBox) findViewById(R.id.chkStarred);

        // Audio and video keep their length in the text, so only text, captions and labels are
        // edited here; labels have no author, ticks or star.
        txtMessaggio.setText(message.getText());
        if (message.isAudio() || message.type == FakeMessage.MessageType.VIDEO)
            txtMessaggio.setVisibility(View.GONE);
        if (message.type == FakeMessage.MessageType.OTHER)
            findViewById(R.id.lytDettagli).setVisibility(View.GONE);
        txtOrario.setText(message.getFormattedTime(true));
        rdgStato.check(message.getReadStatus() >= 2 ? R.id.rdV2B : message.getReadStatus() == 1 ? R.id.rdV2G : R.id.rdV1G);
        chkStarred.setChecked(message.isStarred());
        if (message.getAuthorId() == 0) rdMe.setChecked(true);
        else rdAmico.setChecked(true);

        if (conversation.isGroup()) {
            group = GroupDatabase.getInstance(getApplicationContext()).getConversationGroup(conversation.conversationId);
            GroupLabel author = group.getById(message.getAuthorId());
            if (author != null) rdAmico.setText(author.name);
            rdAmico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickGroupMember();
                }
            });
        }

        txtOrario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] time = message.getFormattedTime(true).split(":");
                new TimePickerDialog(ConversazioneMessaggioActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        message.setTime(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                        txtOrario.setText(message.getFormattedTime(true));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
        findViewById(R.id.btnSalva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage();
            }
        });
        findViewById(R.id.btnElimina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("con_pos", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * In groups the friend side is one of the members, whose key becomes the author id.
     */
    void pickGroupMember() {
        ArrayList<Conversation> chats = EventBus.getDefault().getStickyEvent(ArrayList.class);
        new AlertDialog.Builder(this)
                .setTitle(R.string.who)
                .setAdapter(new GroupUsersAdapter(this, group.items, getSupportFragmentManager(), false, false, this, null,
                        conversation.getGroupFlag(), chats != null ? chats : new ArrayList<Conversation>(),
                        getSharedPreferences("PREF", Context.MODE_PRIVATE)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        message.setAuthorId(group.items.keyAt(which));
                        rdAmico.setText(group.items.valueAt(which).name);
                    }
                }).show();
    }

    void saveMessage() {
        if (txtMessaggio.getVisibility() == View.VISIBLE)
            message.setText(txtMessaggio.getText().toString());
        if (message.type != FakeMessage.MessageType.OTHER) {
            // A group member picked in the dialog is already the author id.
            if (rdMe.isChecked()) message.setAuthorId(0);
            else if (!conversation.isGroup()) message.setAuthorId(1);
            int checked = rdgStato.getCheckedRadioButtonId();
            message.setReadStatus(checked == R.id.rdV2B ? 2 : checked == R.id.rdV2G ? 1 : 0);
            message.setStarred(chkStarred.isChecked());
        }
        Intent intent = new Intent();
        intent.putExtra("con_pos", position);
        intent.putExtra("con", message);
        setResult(RESULT_OK, intent);
        finish();
    }
}
