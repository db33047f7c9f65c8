/*
 * Robolectric tests for ProfileActivity, opened the way ConversazioneActivity opens it: an intent
 * carrying the conversation as "con", position 3 as "con_pos" and, for groups, member ids as
 * "gconvList". Helpers read TextViews, fill the EditTexts of the latest dialog and confirm it, and
 * reload a conversation from ConversationDatabase to check what was saved. The tests cover a
 * contact's status and phone edits and the result handed back on back press, a group's member
 * list, header and locked editing, and how the header colour follows the picture's palette.
 */
package f.industries.fakemessagex.Profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import f.industries.fakemessagex.ChiamataActivityTest;
import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears stored data so conversation ids and member lists come only from what each test
        // creates.
        TestData.reset();
    }

    /** Opens the profile as ConversazioneActivity does. */
    static ProfileActivity open(Conversation con, ArrayList<Integer> members) {
        // The position 3 has no meaning of its own; the contact test expects it back unchanged in
        // the result intent.
        Intent intent = new Intent(MainActivity.appContext, ProfileActivity.class).putExtra("con", con).putExtra("con_pos", 3);
        // Contacts pass null and get no "gconvList" extra at all.
        if (members != null) intent.putExtra("gconvList", members);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets texts into the dialog's EditTexts in the order collect finds them, leaves any extra
     * fields untouched, and fails with an index error if there are more texts than fields. It then
     * clicks the positive button and idles the main looper so the button's effects land before the
     * caller checks.
     */
    static void fill(AlertDialog dialog, String... texts) {
        ArrayList<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the view tree depth first, adding each EditText before descending into its children,
     * so fields come out in layout order.
     */
    static void collect(View v, ArrayList<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Reads the stored conversations afresh and scans them for the id, returning null when none
     * matches.
     */
    static Conversation saved(int id) {
        for (Conversation c : ConversationDatabase.getInstance(MainActivity.appContext).getConversations(MessageDatabase.getInstance(MainActivity.appContext)))
            if (c.conversationId == id) return c;
        return null;
    }

    @Test
    public void contactProfileShowsAndSavesStatusAndNumber() {
        Conversation alice = ChiamataActivityTest.chat("Alice");
        alice.setStatusText("Busy");
        alice.setLastSeen("yesterday", false);
        ProfileActivity profile = open(alice, null);
        View header = profile.findViewById(R.id.float_header_view);
        assertEquals("Alice", text(header, R.id.nameProfile));
        assertEquals("yesterday", text(header, R.id.lastSeenProfile));
        assertEquals("Busy", text(profile.getWindow().getDecorView(), R.id.statoTesto));
        assertEquals(profile.getString(R.string.default_number), text(profile.getWindow().getDecorView(), R.id.txtNumero));
        // The group card is hidden for a contact.
        assertEquals(View.GONE, profile.findViewById(R.id.cardGroup).getVisibility());

        profile.findViewById(R.id.cardStato).performClick();
        // The status dialog's first field is the date and its second the status text. An empty
        // text is expected to show the default status on screen, while the stored text stays
        // empty, as checked below.
        fill((AlertDialog) ShadowDialog.getLatestDialog(), "1 May", "");
        assertEquals(profile.getString(R.string.default_status), text(profile.getWindow().getDecorView(), R.id.statoTesto));
        profile.findViewById(R.id.cellInfo).performClick();
        // The number dialog takes the number first, then its type.
        fill((AlertDialog) ShadowDialog.getLatestDialog(), "+39 333 1234", "Work");
        assertEquals("+39 333 1234", text(profile.getWindow().getDecorView(), R.id.txtNumero));

        Conversation back = saved(alice.conversationId);
        assertEquals("", back.getStatusText());
        assertEquals("1 May", back.getStatusDate());
        assertEquals("+39 333 1234", back.getPhoneNumber());
        assertEquals("Work", back.getPhoneType());

        // Back press is expected to finish with RESULT_OK and hand back the same position and the
        // edited conversation.
        profile.onBackPressed();
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals(3, result.getIntExtra("con_pos", 0));
        assertEquals("Work", ((Conversation) result.getSerializableExtra("con")).getPhoneType());
    }

    @Test
    public void groupProfileListsMembersFromStickyChatList() {
        Conversation bob = ChiamataActivityTest.chat("Bob");
        bob.setStatusText("Busy");
        // Only Bob's status is written to the database; Carla is saved with none.
        ConversationDatabase.getInstance(MainActivity.appContext).updateConversation(bob);
        Conversation carla = ChiamataActivityTest.chat("Carla");
        ChiamataActivityTest.chat("Dan");
        Conversation group = ChiamataActivityTest.chat("Friends");
        // Group flag 2 with Bob as creator drives the "Created by Bob" header and Bob's admin
        // badge below.
        group.setGroupFlag(2);
        group.setCreatorId(bob.conversationId);
        // MainActivity is set up after all four chats exist and before the profile is opened.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Dan is left out of the member ids, so the list holds two rows.
        ProfileActivity profile = open(group, new ArrayList<>(Arrays.asList(bob.conversationId, carla.conversationId)));
        ListView members = (ListView) profile.findViewById(R.id.lstGroupUsers);
        assertEquals(2, members.getAdapter().getCount());
        View first = members.getAdapter().getView(0, null, members);
        assertEquals("Bob", text(first, R.id.txtConvNome));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtAdmin).getVisibility());
        assertEquals("Busy", text(first, R.id.txtConvAbout));
        // Bob's row reused for Carla, who has no status, shows the default one.
        View second = members.getAdapter().getView(1, first, members);
        assertEquals(View.GONE, second.findViewById(R.id.txtAdmin).getVisibility());
        assertEquals(profile.getString(R.string.default_status), text(second, R.id.txtConvAbout));
        // The count shown is one more than the two listed members.
        assertEquals("3 of 256 participants", text(profile.getWindow().getDecorView(), R.id.txtGroupSize));
        assertEquals("Created by Bob", text(profile.findViewById(R.id.float_header_view), R.id.lastSeenProfile));
        // For a group both the status card and the profile's own admin badge are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.cardStato).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.txtAdmin).getVisibility());

        // From the shortcut (editing locked) my about row opens no editor.
        Robolectric.buildActivity(MainActivity.class, new Intent(MainActivity.appContext, MainActivity.class).putExtra("fake_mode", true)).setup();
        ProfileActivity locked = open(group, new ArrayList<>(Arrays.asList(bob.conversationId, carla.conversationId)));
        // Counts dialogs shown so far, so the check after the click sees whether it opened another
        // one.
        int shown = ShadowDialog.getShownDialogs().size();
        locked.findViewById(R.id.lytMyAbout).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Opens a contact whose picture is one colour; returns {header colour or 0, dominant colour}. */
    static int[] header(int pictureColour) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(pictureColour);
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Conversation c = ChiamataActivityTest.chat("Pic");
        c.setUserPictureUrl(file.getAbsolutePath());
        ProfileActivity profile = open(c, null);
        Drawable bg = profile.findViewById(R.id.appbarProfilo).getBackground();
        return new int[]{bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0,
                PaletteUtils.getDominantColor(profile, b)};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void luminanceRuleColoursHeaderOnlyForMidTones() throws Exception {
        assertEquals(0.0, PaletteUtils.getLuminance(Color.WHITE), 1e-9);
        assertEquals(1.0, PaletteUtils.getLuminance(Color.BLACK), 1e-9);
        // These values fit 1 minus the luma weights 0.299, 0.587 and 0.114 over the full channel
        // range: white gives 1 - 1 = 0, black 1 - 0 = 1, red 1 - 0.299 = 0.701.
        assertEquals(0.701, PaletteUtils.getLuminance(Color.RED), 1e-9);
        int[] mid = header(0xFF3F51B5);
        // For this colour the header is expected to take the dominant colour.
        assertEquals(mid[1], mid[0]);
        int[] light = header(0xFFFFFF80);
        // For the light and dark pictures the header is expected to differ from the dominant
        // colour, whether it holds another colour or no ColorDrawable.
        assertNotEquals(light[1], light[0]);
        int[] dark = header(0xFF000080);
        assertNotEquals(dark[1], dark[0]);
    }
}
