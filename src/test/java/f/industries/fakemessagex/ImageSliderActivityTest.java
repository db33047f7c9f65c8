/*
 * Robolectric tests for the full-screen image slider. The open helper builds image messages in
 * memory and starts the slider with the tapped image's id, a map of images by id, their ids in
 * chat order and the chat. The tests check that the pager starts on the tapped image and that the
 * sender and time shown follow the current page. For groups, the sender's name comes from member
 * labels posted as a sticky event, which tearDown clears after each test.
 */
package f.industries.fakemessagex;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageSliderActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @After
    public void tearDown() {
        // Sticky events outlive a test; the group test posts one that must not reach the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    // Started as the chat screen starts it in fake mode: the tapped image's id, the images by id,
    // their ids in chat order and the chat under "showDots".
    static ImageSliderActivity open(Conversation chat, int firstId, int... senders) {
        // Image i gets id 10 + i and time "1i:30"; senders 0, 1, 0 give ids 10, 11, 12 at "10:30",
        // "11:30" and "12:30".
        HashMap<Integer, FakeMessage> byId = new HashMap<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < senders.length; i++) {
            FakeMessage image = new FakeMessage(FakeMessage.MessageType.IMAGE);
            image.setId(10 + i);
            image.setMediaPath("/sdcard/img_" + i + ".png");
            image.setAuthorId(senders[i]);
            image.setTime("1" + i + ":30");
            byId.put(10 + i, image);
            ids.add(10 + i);
        }
        // The keys match other screens but hold other types here: "MSg" is an int id, "con" the
        // map and "con_pos" the id list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSliderActivity.class)
                .putExtra("MSg", firstId).putExtra("con", byId).putExtra("con_pos", ids).putExtra("showDots", chat);
        return Robolectric.buildActivity(ImageSliderActivity.class, intent).setup().get();
    }

    static String text(ImageSliderActivity slider, int id) {
        return ((TextView) slider.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheTappedImageAndSwipesToTheNext() {
        Conversation chat = new Conversation();
        chat.setFriendName("Alice");
        // Id 11 is at index 1 of the id list, so the pager must open on item 1; its author 1 shows
        // the friend's name, Alice.
        ImageSliderActivity slider = open(chat, 11, 0, 1, 0);
        ViewPager pager = (ViewPager) slider.findViewById(R.id.pagerImmagini);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Alice", text(slider, R.id.txtMittente));
        assertEquals("11:30", text(slider, R.id.txtOrarioImmagine));

        // Page 2 is id 12, by author 0, so the sender shows the "you" string and the time "12:30".
        pager.setCurrentItem(2);
        assertEquals(slider.getString(R.string.you), text(slider, R.id.txtMittente));
        assertEquals("12:30", text(slider, R.id.txtOrarioImmagine));
    }

    @Test
    public void groupImagesNameTheMemberWhoSentThem() {
        Conversation group = new Conversation();
        group.setGroupFlag(1);
        // A chat with group flag 1 takes sender names from the posted LabelGroup, so image 10,
        // sent by member 7, must show Carol.
        LabelGroup members = new LabelGroup(1);
        members.items.put(7, new GroupLabel(7, "Carol", "FF0000", 0));
        EventBus.getDefault().postSticky(members);
        ImageSliderActivity slider = open(group, 10, 7);
        assertEquals("Carol", text(slider, R.id.txtMittente));
    }
}
