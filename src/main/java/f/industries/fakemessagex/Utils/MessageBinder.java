/*
 * Builds a reply quote by working out who wrote the quoted message and what it holds, then filling
 * the given views. bindParent inflates a fresh quote and hands its parts to bindReplyPreview,
 * which also fills the quote shown above the input. Nothing is returned; each call overwrites the
 * name, colours, text, icon and preview visibility of the views it is given.
 */
package f.industries.fakemessagex.Utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.HashMap;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

// Shows a quoted message: inside a message row that replies to it, and above the input while a reply is written.
public class MessageBinder {

    /** Adds the quote of the replied-to message on top of a row's bubble. */
    public static void bindParent(FakeMessage parent, Conversation chat, LabelGroup group, Context context, View row,
                                  HashMap<Integer, Conversation> chatsById, ViewGroup layoutMessaggio) {
        View quote = LayoutInflater.from(context).inflate(R.layout.message_reply_quote, layoutMessaggio, false);
        // No avatar path is given here, so a quoted audio message inside a row never shows a
        // picture.
        bindReplyPreview(parent, chat, group, context, row, null, chatsById, (LinearLayout) quote,
                quote.findViewById(R.id.replyViewColor), (EmojiTextView) quote.findViewById(R.id.replyFriendName),
                (EmojiTextView) quote.findViewById(R.id.replyMessage), (ImageView) quote.findViewById(R.id.replyType),
                (ImageView) quote.findViewById(R.id.replyPreview));
        // Index 0 places the quote before the bubble's existing children, above the message.
        layoutMessaggio.addView(quote, 0);
    }

    /** Fills a quote: the author's name and colour, the text or media kind, and a picture of the media. */
    public static void bindReplyPreview(FakeMessage message, Conversation chat, LabelGroup group, Context context, View row,
                                        String avatarPath, HashMap<Integer, Conversation> chatsById, LinearLayout replyLayout,
                                        View colorBar, EmojiTextView name, EmojiTextView text, ImageView typeIcon, ImageView preview) {
        int author = message.getAuthorId();
        // Author id 0 is the user; any other author starts with the friend colour and the chat's
        // friend name, which a group member's values then replace.
        int color = ContextCompat.getColor(context, author == 0 ? R.color.reply_me : R.color.reply_friend);
        String authorName = chat.getFriendName();
        // Member lookups happen only for a group chat with a group given; otherwise member stays
        // null.
        GroupLabel member = chat.isGroup() && group != null ? group.getById(author) : null;
        if (author == 0) {
            authorName = context.getString(R.string.you);
        } else if (member != null) {
            // A member linked to a known chat shows that chat's friend name; otherwise the
            // member's stored name is used.
            authorName = chatsById != null && chatsById.containsKey(member.conversationId) ? chatsById.get(member.conversationId).getFriendName() : member.name;
            color = member.getColorValue();
        }
        name.setText(authorName);
        name.setTextColor(color);
        colorBar.setBackgroundColor(color);

        String picture = null;
        int icon = 0;
        String body = message.getText();
        if (message.isAudio()) {
            icon = R.drawable.microfono_bianco;
            body = context.getString(R.string.audio_message, message.getText());
            picture = author == 0 ? avatarPath : null;
        } else if (message.type == FakeMessage.MessageType.VIDEO) {
            icon = R.drawable.ic_videocam_black_24dp;
            body = context.getString(R.string.video);
            picture = message.getMediaPath();
        } else if (message.type == FakeMessage.MessageType.IMAGE) {
            icon = R.drawable.camera;
            // A captioned image shows its caption; a null or empty caption falls back to the
            // generic label.
            body = body == null || body.isEmpty() ? context.getString(R.string.image) : body;
            picture = message.getMediaPath();
        }
        text.setText(body);
        typeIcon.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) typeIcon.setImageResource(icon);
        // The preview shows only when the path names an existing regular file, so a missing file
        // hides the view rather than leaving an earlier picture visible.
        if (picture != null && new File(picture).isFile()) {
            preview.setVisibility(View.VISIBLE);
            Glide.with(context).load(picture).into(preview);
        } else {
            preview.setVisibility(View.GONE);
        }
        replyLayout.setVisibility(View.VISIBLE);
    }
}
