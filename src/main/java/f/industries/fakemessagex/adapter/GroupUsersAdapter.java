/*
 * Renders each member of a group chat as a list row with its colour and a display name, and wires
 * per-row buttons to recolour, rename or delete that member. Rows are addressed by list position,
 * which is turned into a SparseArray key through keyAt, so the same index reaches the same entry
 * in getView, getUserAt and removeAt. Every edit writes the changed GroupLabel to the
 * GroupDatabase singleton and then calls notifyDataSetChanged so the rows redraw from the updated
 * in-memory array. Deleting a member also drops that member's messages in the current group and
 * records the id on the application object.
 */
package f.industries.fakemessagex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.AnalyticsApplication;
import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.BaseListAdapter;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupUsersAdapter extends BaseListAdapter {
    Context context;
    FragmentManager fragmentManager;
    boolean editable;
    /**
     * The caller's array is stored by reference, so the "me" entry added in the constructor and
     * the removals on delete change that same array.
     */
    SparseArray<GroupLabel> users;
    Activity activity;
    /**
     * Only one-to-one conversations, keyed by conversationId; a repeated id keeps the last
     * conversation seen.
     */
    HashMap<Integer, Conversation> contacts;
    /**
     * Besides choosing the name source, any value above 1 hides the rename button and tints the
     * colour button.
     */
    int mode;
    SharedPreferences preferences;
    AnalyticsApplication app;
    GroupDatabase groupDatabase;
    MessageDatabase messageDatabase;

    public GroupUsersAdapter(final Context context, SparseArray<GroupLabel> users, FragmentManager fragmentManager, boolean editable, boolean adduser, Activity activity, AnalyticsApplication app, int mod, ArrayList<Conversation> conversations, SharedPreferences prefs) {

        // Installs the EmojiOne set before any EmojiTextView in these rows draws; this runs again
        // for every adapter built.
        EmojiManager.install(new EmojiOneProvider());
        this.setUsers(users);
        this.context = context;
        this.app = app;
        groupDatabase = GroupDatabase.getInstance(context.getApplicationContext());
        messageDatabase = MessageDatabase.getInstance(context.getApplicationContext());
        this.users = users;
        this.fragmentManager = fragmentManager;
        this.editable = editable;
        // The "me" entry uses key 0, black and conversationId -1, which is the id getView turns
        // into the "you" label and profile image; it replaces any member already stored under key
        // 0.
        if (adduser) {
            this.users.put(0, new GroupLabel(0, this.context.getString(R.string.me), "#000000", -1));
        }
        this.activity = activity;
        this.contacts = new HashMap<>();
        // The conversations list must not be null.
        for (Conversation conversation : conversations) {
            if (!conversation.isGroup())
                contacts.put(conversation.conversationId, conversation);
        }
        this.mode = mod;
        this.preferences = prefs;
    }

    /**
     * Maps a position to an entry through the sorted keys: with keys {0, 5, 9}, index 1 gives key
     * 5 and that member.
     */
    public GroupLabel getUserAt(int index) {
        return users.get(users.keyAt(index));
    }

    @Override
    public Object getItem(int postiion) {
        return getUserAt(postiion);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps the previous row's listeners and views, so every listener below is
        // set again for this position.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.utenti_gruppo_row, parent, false);

        }
        final GroupLabel utente = getUserAt(position);
        // The same colour fills the avatar background, tints the name and is preselected in the
        // colour picker.
        final int color = utente.getColorValue();
        final ImageView imgUtenteGruppo = (ImageView) view.findViewById(R.id.imgUtenteGruppo);
        imgUtenteGruppo.setBackgroundColor(color);
        EmojiTextView txtNomeUtenteGruppo = (EmojiTextView) view.findViewById(R.id.txtUtenteGruppoNome);
        // Emoji draw 30% larger than the text, e.g. 40 px text gives 52 px emoji, truncated to
        // int.
        txtNomeUtenteGruppo.setEmojiSize((int) (txtNomeUtenteGruppo.getTextSize() * 1.3));
        // Mode 1 shows the name stored on the member. Other modes show the linked contact's name
        // and image, fall back to "you" for -1, and otherwise show "Unknown" with the avatar.
        if (mode == 1) {
            txtNomeUtenteGruppo.setText(utente.name);
        } else {
            if (contacts.containsKey(utente.conversationId)) {
                txtNomeUtenteGruppo.setText(contacts.get(utente.conversationId).getFriendName());
                // The linked contact's picture loads centre-cropped, with a 20%-size thumbnail
                // first and the avatar drawable until it arrives, bypassing Glide's memory cache.
                Glide.with(context).load(contacts.get(utente.conversationId).getUserPictureUrl()).placeholder(R.drawable.avatar).centerCrop().thumbnail(0.2f).skipMemoryCache(true).into(imgUtenteGruppo);
            } else {
                if (utente.conversationId == -1) {
                    txtNomeUtenteGruppo.setText(context.getString(R.string.you));
                    // The user's own picture comes from the PROFILE_IMAGE preference.
                    Glide.with(context).load(preferences.getString("PROFILE_IMAGE", "")).placeholder(R.drawable.avatar).centerCrop().thumbnail(0.2f).skipMemoryCache(true).into(imgUtenteGruppo);
                } else {
                    txtNomeUtenteGruppo.setText("Unknown");
                    Glide.with(context).load(R.drawable.avatar).centerCrop().into(imgUtenteGruppo);
                }
            }
        }
        txtNomeUtenteGruppo.setTextColor(color);
        final ImageView imgColorUtenteGruppo = (ImageView) view.findViewById(R.id.btnChangeColor);
        imgColorUtenteGruppo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard if some view holds focus, so it is not left open over
                // the colour dialog.
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                // The picker offers the group palette with the current colour selected and stays
                // open after a tap, so the choice only counts when OK is pressed.
                new SpectrumDialog.Builder(context).setColors(R.array.colori_gruppi_utenti).setSelectedColor(color).setDismissOnColorSelected(false).setPositiveButtonText(R.string.ok)
                        .setNegativeButtonText(R.string.cancel).setTitle(R.string.dialog_pick_user_color)
                        .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(boolean accepted, int color) {
                                if (accepted) {
                                    // The member is fetched again at callback time by the position
                                    // captured for this row.
                                    GroupLabel member = getUserAt(position);
                                    // drop the alpha channel, keep the RRGGBB part
                                    member.color = Integer.toHexString(color).substring(2, 8).toUpperCase();
                                    // With a picked colour 0xFF1E88E5 the hex string is ff1e88e5,
                                    // so the stored value becomes 1E88E5 before the member is
                                    // saved.
                                    groupDatabase.updateGroupMember(member);
                                    notifyDataSetChanged();
                                }
                            }
                        }).build().show(fragmentManager, "dialogo_colore_adapter");
            }
        });
        final ImageView imgNomeUtenteGruppo = (ImageView) view.findViewById(R.id.btnRenameUser);
        // Mode 1 or lower wires the rename button instead.
        if (mode > 1) {
            imgNomeUtenteGruppo.setVisibility(View.GONE);
            imgColorUtenteGruppo.setColorFilter(color);
        } else {
            imgNomeUtenteGruppo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_pick_user_name);
                    // The field starts with the current name and the cursor at its end.
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(getUserAt(position).name);
                    input.setSelection(input.getText().length());
                    builder.setView(input);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Whatever text is entered, including an empty string, is saved as the
                            // new name.
                            String m_Text = input.getText().toString();
                            GroupLabel member = getUserAt(position);
                            member.name = m_Text;
                            groupDatabase.updateGroupMember(member);
                            notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes the dialog without touching the member.
                            dialog.cancel();
                        }
                    });

                    builder.show();

                }
            });
        }
        final ImageView imgDeleteUtenteGruppo = (ImageView) view.findViewById(R.id.btnDeleteUser);
        imgDeleteUtenteGruppo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion only happens after the user confirms in this warning dialog.
                new MaterialStyledDialog.Builder(context)
                        .setIcon(R.drawable.icona_launcher)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(context.getResources().getString(R.string.warning))
                        .setDescription(context.getResources().getString(R.string.sure_to_delete))
                        .setPositive(context.getResources().getString(android.R.string.yes), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The member's lines in this group only (the screen's "con" chat)
                                // are deleted before the member itself. The entry is then
                                // removed from the in-memory list by position, which
                                // is the same index used by getUserAt. The id is recorded in
                                // app.removedUserIds so other screens can see the removal.
                                GroupLabel member = getUserAt(position);
                                // Requires the activity to have been started with a Serializable
                                // Conversation under the "con" extra.
                                Conversation group = (Conversation) activity.getIntent().getSerializableExtra("con");
                                messageDatabase.deleteMessagesByConversationAndType(group.conversationId, member.id);
                                groupDatabase.deleteGroupMember(member.id);
                                // removeAt takes an index, not a key, matching the keyAt lookup in
                                // getUserAt.
                                users.removeAt(position);
                                app.removedUserIds.add(member.id);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegative(context.getResources().getString(android.R.string.no), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();

            }
        });
        // A read-only list hides all three buttons, shrinks them to zero width so they take no
        // space, and disables them.
        if (!editable) {
            imgColorUtenteGruppo.setVisibility(View.INVISIBLE);
            imgColorUtenteGruppo.getLayoutParams().width = 0;
            imgColorUtenteGruppo.setEnabled(false);

            imgDeleteUtenteGruppo.setVisibility(View.INVISIBLE);
            imgDeleteUtenteGruppo.getLayoutParams().width = 0;
            imgDeleteUtenteGruppo.setEnabled(false);
            imgNomeUtenteGruppo.setVisibility(View.INVISIBLE);
            imgNomeUtenteGruppo.getLayoutParams().width = 0;
            imgNomeUtenteGruppo.setEnabled(false);
        }
        // The row is returned with its data and listeners bound for this position.
        return view;
    }
}
