/*
 * Renders the chat list. Each Conversation becomes a conversazioni_row with its name, an unread
 * badge, a preview of its last message with a type icon and delivery ticks, and a round contact
 * picture. getView gets the last message through Conversation.getLastMessage and picks icons from
 * the FakeMessage type and its author id and read status. When hideDetails is set, the preview and time
 * are swapped for the chat's statusText and phoneType. Taps on the picture go to the
 * ChatClickListener set by the owner, but only while MainActivity.betaEnabled is on and only for
 * non-group chats.
 */
package f.industries.fakemessagex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.ChatClickListener;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import java.io.File;
import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter {
    ArrayList<Conversation> chats;
    Context context;
    boolean use24HourFormat;
    /**
     * When true, getLastMessage is never called, and the row shows statusText and phoneType
     * instead of message data.
     */
    private boolean hideDetails;
    /**
     * May be null; the picture click handler checks for null before calling it.
     */
    private ChatClickListener clickListener;

    public ChatListAdapter(Context context, ArrayList<Conversation> chats) {
        super(context, 0, chats);
        EmojiManager.install(new EmojiOneProvider());
        this.context = context;
        this.chats = chats;
        // Read once at construction and passed to getFormattedTime for every row.
        this.use24HourFormat = DateFormat.is24HourFormat(context);
    }

    public Conversation getChat(int position){
        return chats.get(position);
    }

    public void setClickListener(ChatClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.conversazioni_row, parent, false);
        }

        Conversation chat = getChat(position);

        EmojiTextView txtNome = (EmojiTextView) convertView.findViewById(R.id.txtConvNome);
        EmojiTextView txtUltimaChat = (EmojiTextView) convertView.findViewById(R.id.txtConvUltimaChat);
        TextView txtOrario = (TextView) convertView.findViewById(R.id.txtConvUltimaChatOrario);
        TextView txtUnreadCount = (TextView) convertView.findViewById(R.id.txtUnreadCount);
        ImageView iconaArrow = (ImageView) convertView.findViewById(R.id.stato_lettura);
        ImageView iconaMsg = (ImageView) convertView.findViewById(R.id.icona_messaggio);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        ImageView iconaCall = (ImageView) convertView.findViewById(R.id.imgCall); iconaCall.setVisibility(View.INVISIBLE);

        txtNome.setEmojiSize((int)(txtNome.getTextSize() * 1.3));
        // Both the name and the preview draw emoji 30% larger than their text; e.g. 40px text
        // gives 52px emoji.
        txtUltimaChat.setEmojiSize((int)(txtUltimaChat.getTextSize() * 1.3));

        txtNome.setText(chat.getFriendName());
        // A count of zero or below hides the badge and uses the normal time color. For example, 3
        // shows the badge text "3" and switches the time to the green color.
        if(chat.getUnreadCount() < 1) {
            txtUnreadCount.setVisibility(View.GONE);
            txtOrario.setTextColor(ContextCompat.getColor(context, R.color.ultima_chat_orario));
        } else {
            txtUnreadCount.setVisibility(View.VISIBLE);
            txtUnreadCount.setText(Integer.toString(chat.getUnreadCount()));
            txtOrario.setTextColor(ContextCompat.getColor(context, R.color.md_green_300));
        }

        FakeMessage lastMessage = null;
        if (!hideDetails)
            lastMessage = chat.getLastMessage(getContext());
        if(lastMessage != null) {
            txtUltimaChat.setText(lastMessage.getText());
            txtOrario.setText(lastMessage.getFormattedTime(use24HourFormat));
            // Audio is checked before the message type, so an audio message always gets the
            // microphone icon whatever its type says.
            if (lastMessage.isAudio()) {
                iconaMsg.setVisibility(View.VISIBLE);
                iconaMsg.clearColorFilter();
                iconaMsg.setImageResource(R.drawable.microfono_bianco);
            } else if (lastMessage.type == FakeMessage.MessageType.IMAGE) {
                iconaMsg.setVisibility(View.VISIBLE);
                iconaMsg.clearColorFilter();
                iconaMsg.setImageResource(R.drawable.camera);
                txtUltimaChat.setText(context.getString(R.string.image));
            } else if (lastMessage.type == FakeMessage.MessageType.VIDEO) {
                iconaMsg.setVisibility(View.VISIBLE);
                // Video uses an opaque grey tint (125, 132, 136). Audio and image clear the filter
                // so a recycled row does not keep that tint.
                iconaMsg.setColorFilter(Color.argb(255, 125, 132, 136));
                iconaMsg.setImageResource(R.drawable.ic_videocam_black_24dp);
            } else {
                iconaMsg.setVisibility(View.GONE);
            }
            // Ticks show only when getAuthorId is 0. Then a read status of 0 gives one grey tick,
            // 1 gives two grey ticks, and 2 or more gives two blue ticks.
            if (lastMessage.getAuthorId() > 0) {
                iconaArrow.setVisibility(View.GONE);
            } else {
                iconaArrow.setVisibility(View.VISIBLE);
                if (lastMessage.getReadStatus() == 0) {
                    iconaArrow.setImageResource(R.drawable.v_1_gray);
                } else if (lastMessage.getReadStatus() == 1) {
                    iconaArrow.setImageResource(R.drawable.v_2_gray);
                } else {
                    iconaArrow.setImageResource(R.drawable.v_2_blues);
                }
            }
        } else {
            // Reached when hideDetails is set or the chat has no last message; both icons are
            // hidden.
            iconaArrow.setVisibility(View.GONE);
            iconaMsg.setVisibility(View.GONE);
        }

        // Runs after the message block, so these values win over anything set above.
        if(hideDetails) {
            txtUltimaChat.setText(chat.statusText);
            txtOrario.setText(chat.phoneType);
            txtOrario.setAllCaps(true);
        }

        ImageView conversationImage = (ImageView) convertView.findViewById(R.id.imgConvFoto);
        // A recycled row drops the picture click of the chat it showed before.
        conversationImage.setOnClickListener(null);
        conversationImage.setClickable(false);

        if (MainActivity.betaEnabled) {
            if (!chat.isGroup()) {
                // Group chats and non-beta runs never get a picture click handler from this
                // method.
                conversationImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // chat and position are captured when the row is bound and passed
                        // unchanged to onItemClick.
                        if(clickListener != null)
                            clickListener.onItemClick(chat, position);
                    }
                });
            }
        }

        // The stored path is used only when it names an existing regular file; otherwise the
        // bundled avatar is loaded with the same circle transform.
        boolean setFromDisk = false;
        if (chat.getUserPictureUrl() != null && !chat.getUserPictureUrl().isEmpty()) {
            File imgFile = new File(chat.getUserPictureUrl());
            if (imgFile.exists() && imgFile.isFile()) {
                Glide.with(context).load(chat.getUserPictureUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .bitmapTransform(new Transformation[]{
                        new CircleTransform(context)
                    })
                    .into(conversationImage);
                setFromDisk = true;
            }
        }
        if (!setFromDisk) {
            Glide.with(context).load(R.drawable.avatar)
            .placeholder(R.drawable.avatar)
            .error(R.drawable.avatar)
            .bitmapTransform(new Transformation[]{
                new CircleTransform(context)
            })
            .into(conversationImage);
        }

        return convertView;
    }
}
