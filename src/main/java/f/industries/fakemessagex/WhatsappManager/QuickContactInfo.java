/*
 * Shows a small dialog without a title bar, holding a conversation contact's name and picture plus
 * four buttons for message, call, video call and info. The caller passes the Conversation as a
 * serializable argument under "con" and registers an ActionListener. Every button goes through
 * dispatchAction, which notifies that listener with the matching Action and then dismisses the
 * dialog. The fragment carries out none of the actions itself, so what each button does is decided
 * entirely by the listener.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.R;

import java.io.File;

public class QuickContactInfo extends DialogFragment {

    View rootView;

    /**
     * These are the values passed to ActionListener.onAction to say which button was pressed.
     */
    public enum Action {
        SEND_MESSAGE,
        CALL_USER,
        VIDEOCALL_USER,
        USER_INFO,
        NONE
    }

    private ActionListener listener;

    /**
     * A missing listener is skipped rather than treated as an error, and the dialog is dismissed
     * either way, so each button press yields at most one callback.
     */
    private void dispatchAction(Action action) {
        if (listener != null)
            listener.onAction(action);
        this.dismiss();
    }

    /**
     * This holds only a plain reference that is not saved in the fragment's state, so a dialog the
     * system rebuilds has no listener until one is set again.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set, so it happens here on
        // the new dialog before DialogFragment installs the view. Without it, a title bar would
        // sit above the custom layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is cancelable, the back key can close it without any Action being
        // dispatched.
        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_contact_info, container, false);

        // Precondition: the arguments bundle must exist and hold a Conversation under "con".
        // Otherwise this line throws a NullPointerException or the cast throws a
        // ClassCastException.
        Conversation conversation = (Conversation) getArguments().getSerializable("con");

        EmojiTextView username = rootView.findViewById(R.id.txtUsername);
        ImageView userImage = rootView.findViewById(R.id.imgFotoProfilo);
        ImageView btnSendMessage = rootView.findViewById(R.id.btnSendMessage);
        ImageView btnCall = rootView.findViewById(R.id.btnCall);
        ImageView btnVideoCall = rootView.findViewById(R.id.btnVideoCall);
        ImageView btnInfo = rootView.findViewById(R.id.btnInfo);

        // Emoji are scaled to 1.3 times the text size, truncated to int. For example, 40px text
        // gives 52px emoji, and 15px text gives 19 (19.5 truncated).
        username.setEmojiSize((int) (username.getTextSize() * 1.3));
        username.setText(conversation.friendName);
        // The picture URL is treated as a local file path. The image loads only when the path is
        // non-empty and names an existing regular file; otherwise the image view keeps whatever
        // the layout sets.
        if (conversation.getUserPictureUrl() != null && !conversation.getUserPictureUrl().isEmpty()) {
            File file = new File(conversation.getUserPictureUrl());
            if (file.exists() && file.isFile()) {
                Glide.with(this).load(conversation.getUserPictureUrl())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(userImage);
            }
        }

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.SEND_MESSAGE);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.CALL_USER);
            }
        });

        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.VIDEOCALL_USER);
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(Action.USER_INFO);
            }
        });

        return rootView;
    }

    public interface ActionListener {
        void onAction(Action action);
    }
}
