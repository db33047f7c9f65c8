/*
 * Catches key events before the input method gets them, so the screen holding the box can react
 * when back hides the keyboard. The listener is set after construction and may stay unset.
 */
package f.industries.fakemessagex.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.vanniktech.emoji.EmojiEditText;

// The chat's input box: an EmojiEditText that tells its listener when back closes the keyboard.
public class ChatEmojiEditText extends EmojiEditText {
    public interface KeyboardDismissListener {
        void onDismissKeyboard();
    }

    private KeyboardDismissListener keyboardDismissListener;

    public ChatEmojiEditText(Context context) {
        super(context);
    }

    public ChatEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleDismissingKeyboard(KeyboardDismissListener listener) {
        keyboardDismissListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back fires the callback, so each press reports once. The null check
        // keeps an unset listener from throwing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardDismissListener != null) {
            keyboardDismissListener.onDismissKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
