/*
 * Robolectric tests cover the home-screen shortcut that opens the app in fake mode. The configure
 * screen, reached from the main menu, takes an icon and a name and sends the launcher's
 * INSTALL_SHORTCUT broadcast, whose intent opens MainActivity with fake_mode and fake_name extras.
 * Starting MainActivity with those extras sets a fakeMode flag on the application object, so the
 * flag outlasts the activity and decides how later chat and profile screens behave until a normal
 * start clears it. A home launcher the screen does not support gets a warning that closes the
 * screen.
 */
package f.industries.fakemessagex.Widget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import f.industries.fakemessagex.AnalyticsApplication;
import f.industries.fakemessagex.ConversazioneActivity;
import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.Profile.ProfileActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.Utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void pickedIconAndNameGoIntoTheInstalledShortcut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionShortcut));
        IconWidgetConfigureActivity screen = Robolectric.buildActivity(IconWidgetConfigureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.lstIcons);
        // Two icons are clicked; the later one, position 2, is the one the shortcut must carry, as
        // icons[2] below shows.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        ((EditText) screen.findViewById(R.id.appwidget_text)).setText("Boss");
        screen.findViewById(R.id.add_button).performClick();

        // Other broadcasts may have been sent, so only the last is taken as the install request.
        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        Intent add = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("Boss", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // Icons are compared by resource name, the form the shortcut icon extra holds.
        assertEquals(screen.getResources().getResourceName(CommonUtils.icons[2]), icon.resourceName);
        Intent open = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fake_mode", false));
        assertEquals("Boss", open.getStringExtra("fake_name"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.icon_added_to_homescreen), dialog.getContentView().getText().toString());
        // Confirming the done dialog sends the user to the home screen and closes the configure
        // screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(screen).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shortcutIntentStartsFakeModeWhoseChatsHideSelectionAndEditing() {
        // One chat with one message, so row 0 exists in both lists.
        TestData.saveChat("Alice", 0, TestData.text("hi", 1));
        Intent open = new Intent(MainActivity.appContext, MainActivity.class)
                .putExtra("fake_mode", true).putExtra("fake_name", "Boss");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The flag lives on the application object rather than the activity.
        assertTrue(((AnalyticsApplication) main.getApplication()).fakeMode);
        assertEquals("Boss", main.getSupportActionBar().getTitle());

        ((ListView) main.findViewById(R.id.lstChats)).performItemClick(null, 0, 0);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversazioneActivity.class.getName(), chatIntent.getComponent().getClassName());
        ConversazioneActivity chat = Robolectric.buildActivity(ConversazioneActivity.class, chatIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView messages = (ListView) chat.findViewById(R.id.listaMessaggi);
        // In fake mode messages cannot be selected, and clicking one starts no other screen.
        assertEquals(ListView.CHOICE_MODE_NONE, messages.getChoiceMode());
        messages.performItemClick(null, 0, 0);
        assertNull(shadowOf(chat).getNextStartedActivity());
        // The profile screen's status card opens no dialog either.
        assertFalse(profileStatusOpensEditor(chatIntent));

        // A plain MainActivity start without the extras clears the application-wide flag, and the
        // same chat's profile then opens its status editor again; the second half of the test
        // relies on this order of starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(((AnalyticsApplication) main.getApplication()).fakeMode);
        assertTrue(profileStatusOpensEditor(chatIntent));
    }

    // Taps the chat's profile status card; true when its editor opened.
    static boolean profileStatusOpensEditor(Intent chatIntent) {
        // The profile is opened with the chat's serialized con extra, as the chat screen received
        // it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(MainActivity.appContext, ProfileActivity.class)
                .putExtra("con", chatIntent.getSerializableExtra("con"))).setup().get();
        // Shown dialogs accumulate over the test, so the count before the click is kept and
        // compared.
        int shown = ShadowDialog.getShownDialogs().size();
        profile.findViewById(R.id.cardStato).performClick();
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    @Test
    public void unsupportedLauncherIsWarnedAndClosesTheScreen() {
        // A fake home activity from a launcher package that the configure screen treats as
        // unsupported.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.huawei.launcher";
        home.activityInfo.name = "Home";
        // Registered so that resolving the HOME intent finds that launcher.
        shadowOf(MainActivity.appContext.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        IconWidgetConfigureActivity screen = Robolectric.buildActivity(IconWidgetConfigureActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.launcher_not_supported), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // OK on the warning closes the configure screen.
        assertTrue(screen.isFinishing());
    }
}
