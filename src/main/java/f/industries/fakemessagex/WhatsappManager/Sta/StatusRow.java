/*
 * Builds one row of a status list: a segmented circular progress view with one block per status
 * and a rotate animation, a round image of the newest status, a name and a time. bind fills it
 * from a list of StaItem; with an empty list it falls back to a given conversation.
 * showDeleteButton makes the delete button visible.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.util.ArrayList;

public class StatusRow extends RelativeLayout {
    private ArrayList<StaItem> statuses;
    private CircleProgressView progressView;
    private ImageView imageView;
    private EmojiTextView nameView;
    private TextView timeView;
    public ImageView deleteButton;
    private int position;

    public StatusRow(Context context) {
        super(context);
        init();
    }

    public StatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Every constructor ends here, so each row inflates its layout, finds its views and starts the
     * rotation.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_sta_row, this);

        progressView = (CircleProgressView) findViewById(R.id.circleSta);
        imageView = (ImageView) findViewById(R.id.imgSta);
        nameView = (EmojiTextView) findViewById(R.id.txtStaName);
        timeView = (TextView) findViewById(R.id.txtStaWhen);
        deleteButton = (ImageView) findViewById(R.id.btnDeleteSta);

        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());

        RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotate_sta);
        progressView.startAnimation(animation);
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Binds with no fallback conversation, so an empty list leaves the row as it was.
     */
    public void bind(ArrayList<StaItem> statuses, int position, boolean is24Hour) {
        bind(statuses, position, is24Hour, null);
    }

    public void bind(ArrayList<StaItem> s, int position, boolean is24Hour, Conversation convo) {
        this.statuses = s;
        this.position = position;

        StaItem last = null;
        int size = s.size();

        // The newest status, the last in the list, gives the image, name and time; e.g. 3 statuses
        // at position 1 give 3 blocks with value 2, since position counts from 0.
        if (s.size() > 0) {
            last = s.get(s.size() - 1);

            progressView.setMaxValue(size);
            progressView.setValue(position + 1);
            progressView.setBlockCount(size);

            // A 20%-size thumbnail shows first, and the memory cache is skipped for this image.
            Glide.with(getContext())
                    .load(last.getPath())
                    .error(R.drawable.warning_icon)
                    .centerCrop()
                    .bitmapTransform(new Transformation[]{new CircleTransform(getContext())})
                    .thumbnail(0.2f)
                    .skipMemoryCache(true)
                    .into(imageView);

            // A status with no contact is labelled with the my-status string.
            nameView.setText(last.getContact() != null ? last.getContact().getFriendName() : getContext().getString(R.string.my_status));
            timeView.setText(StatusPagerAdapter.formatTime(getContext(), last, is24Hour));
        } else if (convo != null) {
            progressView.setMaxValue(1f);
            progressView.setValue(1f);
            progressView.setBlockCount(1);

            Glide.with(getContext())
                    .load(R.drawable.avatar)
                    .centerCrop()
                    .bitmapTransform(new Transformation[]{new CircleTransform(getContext())})
                    .into(imageView);

            nameView.setText(convo.getFriendName());
            timeView.setText("-");
        }
    }
}
