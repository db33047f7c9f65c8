/*
 * Turns a list of Conversation objects into the member rows of a group profile, each showing a
 * name, status text, an admin marker and a circular avatar. Rows are inflated once and then reused
 * through convertView, so every bind resets each child's text, visibility and image instead of
 * relying on what a recycled row held before. The avatar is loaded with Glide from a local file
 * path when that file exists; otherwise the bundled default avatar is loaded the same way.
 */
package f.industries.fakemessagex.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.io.File;
import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter {

    ArrayList<Conversation> contacts;
    Context context;
    /**
     * Conversation id of the member whose row shows the admin marker; every row with a different
     * conversationId hides it.
     */
    int adminId;

    public ContactAdapter(Context context, ArrayList<Conversation> contacts, int adminId) {
        super(context, 0, contacts);

        // Emoji support is installed on each adapter construction, before any EmojiTextView row
        // gets bound.
        EmojiManager.install(new EmojiOneProvider());

        this.context = context;
        this.contacts = contacts;
        this.adminId = adminId;
    }

    public Conversation getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Returns the same Conversation as getContact, so callers using the generic ArrayAdapter API
     * get the contact at that position.
     */
    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.conversazioni_profilo_gruppo_row, parent, false);
        }

        Conversation conversation = getContact(position);
        EmojiTextView contactName = (EmojiTextView) convertView.findViewById(R.id.txtConvNome);
        EmojiTextView contactAbout = (EmojiTextView) convertView.findViewById(R.id.txtConvAbout);
        TextView contactAdmin = (TextView) convertView.findViewById(R.id.txtAdmin);

        // Emoji are drawn 30% larger than the text, e.g. 40px text gives 52px emoji; the cast
        // truncates any fraction.
        contactName.setEmojiSize((int) (contactName.getTextSize() * 1.3));
        contactAbout.setEmojiSize((int) (contactAbout.getTextSize() * 1.3));

        contactName.setText(conversation.getFriendName());
        // An empty status falls back to the default status string. Both branches set text because
        // a recycled row still shows the previous member's status.
        if (!conversation.getStatusText().isEmpty())
            contactAbout.setText(conversation.getStatusText());
        else
            contactAbout.setText(R.string.default_status);

        if (conversation.conversationId != adminId)
            contactAdmin.setVisibility(View.GONE);
        else
            contactAdmin.setVisibility(View.VISIBLE);

        // Set to true only when a file-based avatar was queued. It stays false for a null or empty
        // path or a path that is not an existing regular file, and that leads to the default
        // avatar below.
        boolean f = false;
        ImageView contactImage = (ImageView) convertView.findViewById(R.id.imgConvFoto);
        if (conversation.getUserPictureUrl() != null && !conversation.getUserPictureUrl().isEmpty()) {
            File imgFile = new File(conversation.getUserPictureUrl());
            if (imgFile.exists() && imgFile.isFile()) {
                Glide.with(context)
                        .load(conversation.getUserPictureUrl())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .transform(new CircleTransform(context))
                        .into(contactImage);
                f = true;
            } else {
                f = false;
            }
        }

        // Loading the default drawable through Glide applies the same circular transform and
        // replaces any earlier Glide request still attached to the recycled ImageView.
        if (!f)
            Glide.with(context)
                    .load(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(new CircleTransform(context))
                    .into(contactImage);

        return convertView;
    }
}
