package f.industries.fakemessagex;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiEditText;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.adapter.ChatListAdapter;
import f.industries.fakemessagex.adapter.GroupUsersAdapter;

/**
 * Edits a chat's name, picture, last seen (a time or a free text) and unknown-contact flag; for a
 * group, its members and, for a group of contacts, its creator. Back or save writes the chat and
 * returns it as "con".
 */
public class ConversazioneInfoActivity extends AppCompatActivity {
    Conversation conversation;
    int position;
    AnalyticsApplication app;
    GroupDatabase groupDatabase;
    LabelGroup group;
    GroupUsersAdapter usersAdapter;
    ArrayList<Conversation> chats;

    ImageView imgFoto;
    EmojiEditText txtNome;
    RadioButton rdOrario;
    TextView txtUltimoAccessoOrario;
    EditText txtUltimoAccessoTesto;
    CheckBox chkSconosciuto;
    TextView txtCreatore;

    /**
     * @return the rotation in degrees the provider records for a picked image, 0 when unknown
     */
    public static int getOrientation(Context context, Uri photoUri) {
        try {
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            int orientation = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) orientation = cursor.getInt(0);
                cursor.close();
            }
            return orientation;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione_info);
        conversation = (Conversation) getIntent().getSerializableExtra("con");
        position = getIntent().getIntExtra("con_pos", 0);
        app = (AnalyticsApplication) getApplication();

        imgFoto = (ImageView) findViewById(R.id.imgFotoContatto);
        txtNome = (EmojiEditText) findViewById(R.id.txtNomeContatto);
        rdOrario = (RadioButton) findViewById(R.id.rdOrario);
        txtUltimoAccessoOrario = (TextView) findViewById(R.id.txtUltimoAccessoOrario);
        txtUltimoAccessoTesto = (EditText) findViewById(R.id.txtUltimoAccessoTesto);
        chkSconosciuto = (CheckBox) findViewById(R.id.chkSconosciuto);
        txtCreatore = (TextView) findViewById(R.id.txtCreatore);

        txtNome.setText(conversation.getFriendName());
        loadPicture();
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversazioneInfoPermissions.requestStoragePermission(ConversazioneInfoActivity.this);
            }
        });

        if (conversation.isGroup()) {
            findViewById(R.id.lytUltimoAccesso).setVisibility(View.GONE);
            chats = EventBus.getDefault().getStickyEvent(ArrayList.class);
            if (chats == null) chats = new ArrayList<>();
            groupDatabase = GroupDatabase.getInstance(getApplicationContext());
            group = groupDatabase.getConversationGroup(conversation.conversationId);
            usersAdapter = new GroupUsersAdapter(this, group.items, getSupportFragmentManager(), true, false, this, app,
                    conversation.getGroupFlag(), chats, getSharedPreferences("PREF", Context.MODE_PRIVATE));
            ((ListView) findViewById(R.id.lstGroupUsers)).setAdapter(usersAdapter);
            findViewById(R.id.btnAddUser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversation.getGroupFlag() == 2) pickContact();
                    else addMember(getString(R.string.default_member_name, group.items.size() + 1), 0);
                }
            });
            if (conversation.getGroupFlag() == 2) {
                showCreator();
                txtCreatore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickCreator();
                    }
                });
            } else {
                txtCreatore.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.lytGruppo).setVisibility(View.GONE);
            rdOrario.setChecked(conversation.isLastSeenTime());
            ((RadioButton) findViewById(R.id.rdTesto)).setChecked(!conversation.isLastSeenTime());
            txtUltimoAccessoOrario.setText(conversation.isLastSeenTime() ? conversation.getLastSeen() : "12:00");
            txtUltimoAccessoTesto.setText(conversation.isLastSeenTime() ? "" : conversation.getLastSeen());
            chkSconosciuto.setChecked(conversation.isUnknown());
            txtUltimoAccessoOrario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] time = txtUltimoAccessoOrario.getText().toString().split(":");
                    new TimePickerDialog(ConversazioneInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            txtUltimoAccessoOrario.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                            rdOrario.setChecked(true);
                        }
                    }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
                }
            });
        }
        findViewById(R.id.btnSalvaInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void loadPicture() {
        Glide.with(this).load(conversation.getUserPictureUrl()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imgFoto);
    }

    /**
     * New members get the next colour of the palette; conversationId is the linked chat's id.
     */
    void addMember(String name, int conversationId) {
        int[] colors = getResources().getIntArray(R.array.colori_gruppi_utenti);
        String color = Integer.toHexString(colors[group.items.size() % colors.length]).substring(2, 8).toUpperCase();
        GroupLabel member = new GroupLabel(0, name, color, conversationId);
        member.id = groupDatabase.insertGroupMember(conversation.conversationId, member);
        group.items.put(member.id, member);
        usersAdapter.notifyDataSetChanged();
    }

    void pickContact() {
        final ArrayList<Conversation> contacts = new ArrayList<>();
        for (Conversation chat : chats) {
            if (!chat.isGroup()) contacts.add(chat);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_group_user)
                .setAdapter(new ChatListAdapter(this, contacts), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addMember(contacts.get(which).getFriendName(), contacts.get(which).conversationId);
                    }
                }).show();
    }

    /**
     * The creator of a group of contacts is -1 for the user, else the member's chat id.
     */
    void pickCreator() {
        final String[] names = new String[group.items.size() + 1];
        names[0] = getString(R.string.you);
        for (int i = 0; i < group.items.size(); i++) names[i + 1] = group.items.valueAt(i).name;
        new AlertDialog.Builder(this)
                .setTitle(R.string.group_creator_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        conversation.setCreatorId(which == 0 ? -1 : group.items.valueAt(which - 1).conversationId);
                        showCreator();
                    }
                }).show();
    }

    void showCreator() {
        String name = getString(R.string.you);
        for (int i = 0; i < group.items.size(); i++) {
            if (group.items.valueAt(i).conversationId == conversation.getCreatorId()) name = group.items.valueAt(i).name;
        }
        txtCreatore.setText(getString(R.string.group_creator, name));
    }

    void onStoragePermissionGranted() {
        CropImage.startPickImageActivity(this);
    }

    void onStoragePermissionDenied() {
        MainActivity.showPermissionWarning(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ConversazioneInfoPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.activity(CropImage.getPickImageResultUri(this, data)).setAspectRatio(1, 1).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The crop is copied into the app's images folder, which outlives the cropper's file.
            File picture = new File(CommonUtils.getImagesDir(this), "profile_" + System.currentTimeMillis() + ".png");
            try {
                InputStream in = getContentResolver().openInputStream(CropImage.getActivityResult(data).getUri());
                FileOutputStream out = new FileOutputStream(picture);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                out.close();
                conversation.setUserPictureUrl(picture.getAbsolutePath());
                loadPicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        conversation.setFriendName(txtNome.getText().toString());
        if (!conversation.isGroup()) {
            if (rdOrario.isChecked())
                conversation.setLastSeen(txtUltimoAccessoOrario.getText().toString(), true);
            else
                conversation.setLastSeen(txtUltimoAccessoTesto.getText().toString(), false);
            conversation.setUnknown(chkSconosciuto.isChecked());
        }
        ConversationDatabase.getInstance(getApplicationContext()).updateConversation(conversation);
        Intent intent = new Intent();
        intent.putExtra("con", conversation);
        intent.putExtra("con_pos", position);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
