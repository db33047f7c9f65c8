/*
 * A LinearLayout showing a profile name and a last-seen line as emoji-capable text. Its two child
 * views are bound by ButterKnife in onFinishInflate, so setProfileInfo and setTextSize can only
 * run after inflation has finished. WhatsappHeaderBehavior calls setTextSize while the app bar
 * collapses, to shrink or grow the name.
 */
package f.industries.fakemessagex.Profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.R;

public class HeaderView extends LinearLayout {

    @Bind(R.id.nameProfile)
    EmojiTextView name;
    @Bind(R.id.lastSeenProfile)
    EmojiTextView lastSeen;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setProfileInfo(String nameText, String lastSeenText) {
        name.setText(nameText);
        lastSeen.setText(lastSeenText);
        // The line is hidden only when the given text equals the hide_last_seen resource text.
        // This method only ever sets GONE and never sets the view visible.
        if (lastSeenText.equals(this.getResources().getText(R.string.hide_last_seen)))
            lastSeen.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        EmojiManager.install(new EmojiOneProvider());
        // Emoji are sized at 1.3 times the text size, the same ratio used in the member list rows.
        name.setEmojiSize((int) (name.getTextSize() * 1.3));
        lastSeen.setEmojiSize((int) (lastSeen.getTextSize() * 1.3));
    }

    public void setTextSize(float size) {
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        name.setEmojiSize((int) (name.getTextSize() * 1.3));
        // Setting the same text again, converted to a String, makes the emoji get rebuilt at the
        // size set just above. Only the name is resized; lastSeen keeps its size.
        name.setText(name.getText() + "");
    }
}
