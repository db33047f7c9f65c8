package f.industries.fakemessagex;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

/**
 * Shows the images and videos of a chat one per page, in chat order, starting from the one that
 * was tapped; the header names the sender and the time of the page on screen.
 */
public class ImageSliderActivity extends AppCompatActivity {
    HashMap<Integer, FakeMessage> messagesById;
    ArrayList<Integer> messageIds;
    Conversation conversation;
    LabelGroup group;
    TextView txtMittente;
    TextView txtOrario;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        int firstId = getIntent().getIntExtra("MSg", 0);
        messagesById = (HashMap<Integer, FakeMessage>) getIntent().getSerializableExtra("con");
        messageIds = (ArrayList<Integer>) getIntent().getSerializableExtra("con_pos");
        // The chat travels under the "showDots" key.
        conversation = (Conversation) getIntent().getSerializableExtra("showDots");
        if (conversation.isGroup())
            group = EventBus.getDefault().getStickyEvent(LabelGroup.class);
        txtMittente = (TextView) findViewById(R.id.txtMittente);
        txtOrario = (TextView) findViewById(R.id.txtOrarioImmagine);

        ViewPager pager = (ViewPager) findViewById(R.id.pagerImmagini);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return messageIds.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageSliderActivity.this);
                container.addView(image);
                // Glide shows a frame of a video file as well.
                Glide.with(ImageSliderActivity.this).load(messagesById.get(messageIds.get(position)).getMediaPath()).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDetails(position);
            }
        });
        int first = Math.max(0, messageIds.indexOf(firstId));
        pager.setCurrentItem(first, false);
        showDetails(first);
    }

    void showDetails(int position) {
        FakeMessage message = messagesById.get(messageIds.get(position));
        String sender;
        if (message.getAuthorId() == 0) {
            sender = getString(R.string.you);
        } else if (group != null && group.getById(message.getAuthorId()) != null) {
            sender = group.getById(message.getAuthorId()).name;
        } else {
            sender = conversation.getFriendName();
        }
        txtMittente.setText(sender);
        txtOrario.setText(message.getFormattedTime(true));
    }
}
