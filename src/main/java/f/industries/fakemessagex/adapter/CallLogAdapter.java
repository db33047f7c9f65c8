/*
 * Renders a list of CallLog entries as call-history rows, reusing the conversazioni_row layout.
 * For each entry getView reads the contact's name and picture from the linked Conversation. It
 * shows an arrow whose rotation and color encode direction and missed state, and puts the call
 * time in the preview text field. The contact photo comes from a local file path when one exists,
 * otherwise from the bundled avatar, both passed through CircleTransform.
 */
package f.industries.fakemessagex.adapter;

import android.content.Context;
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

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.CallLog;
import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CallLogAdapter extends ArrayAdapter {

    /**
     * Same list instance handed to the ArrayAdapter superclass; getView reads it directly, so any
     * change to it must be followed by notifyDataSetChanged.
     */
    ArrayList<CallLog> calls;
    Context context;
    boolean use24HourFormat;

    public CallLogAdapter(Context context, ArrayList<CallLog> calls) {
        super(context, 0, calls);
        EmojiManager.install(new EmojiOneProvider());
        this.context = context;
        this.calls = calls;
        // Read once at construction, so a later change to the system clock setting does not reach
        // this adapter.
        this.use24HourFormat = DateFormat.is24HourFormat(context);
    }

     @Override
    public Object getItem(int position) {
        return getCall(position);
    }

    public CallLog getCall(int position){
        return calls.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.conversazioni_row, parent, false);
        }
        CallLog callLog = getCall(position);
        // Each call entry carries its contact as a Conversation, which supplies both the name and
        // the picture path.
        Conversation conversation = callLog.contact;

        EmojiTextView txtNome = (EmojiTextView) convertView.findViewById(R.id.txtConvNome);
        EmojiTextView txtUltimaChat = (EmojiTextView) convertView.findViewById(R.id.txtConvUltimaChat);
        TextView txtOrario = (TextView) convertView.findViewById(R.id.txtConvUltimaChatOrario);
        ImageView iconaMsg = (ImageView) convertView.findViewById(R.id.icona_messaggio);
        ImageView iconaArrow = (ImageView) convertView.findViewById(R.id.stato_lettura);

        // The separate time field is hidden because this row shows the call time in the preview
        // field instead.
        txtOrario.setVisibility(View.GONE);

        // Emoji in the name are drawn 30% larger than the text; e.g. a 40px text size gives
        // (int)(40*1.3) = 52px emoji.
        txtNome.setEmojiSize((int)(txtNome.getTextSize() * 1.3));

        txtNome.setText(conversation.getFriendName());

        // Drawable, color and rotation are set on every bind, so a recycled row does not keep a
        // previous entry's missed color or incoming arrow.
        iconaArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.call_arrow));
        iconaArrow.setColorFilter(ContextCompat.getColor(context, R.color.call_arrow_normal));
        iconaArrow.setRotation(0);
        iconaMsg.setVisibility(View.GONE);
        if (callLog.direction == CallLog.CallDirection.INCOMING) {
            // Incoming calls turn the arrow around. Only a missed incoming call gets the missed
            // color; a missed outgoing call keeps the normal color.
            iconaArrow.setRotation(180);
            if (callLog.missed)
                iconaArrow.setColorFilter(ContextCompat.getColor(context, R.color.call_arrow_missed));
        }

        // The pattern is fixed, so the hour is always 24-hour and the month name follows the
        // default locale; e.g. 5 March at 14:07 gives "05 March, 14:07" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, HH:mm");
        txtUltimaChat.setText(sdf.format(callLog.time.getTime()));


        ImageView conversationImage = (ImageView)convertView.findViewById(R.id.imgConvFoto);

        // The path is used only when it is non-empty and names an existing regular file. A null,
        // empty, missing or directory path falls through to the avatar branch.
        boolean setFromDisk = false;
        if (conversation.getUserPictureUrl() != null && !conversation.getUserPictureUrl().isEmpty()) {
            File imgFile = new File(conversation.getUserPictureUrl());
            if (imgFile.exists() && imgFile.isFile()) {
                Glide.with(context).load(conversation.getUserPictureUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .bitmapTransform(new Transformation[]{
                        new CircleTransform(context)
                    })
                    .into(conversationImage);
                setFromDisk = true;
            }
        }
        // Loading the avatar explicitly also replaces any photo a recycled row was showing.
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
