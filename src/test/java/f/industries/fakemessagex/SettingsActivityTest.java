/*
 * Exercises the settings screen in Robolectric, reached the way a user reaches it: through the
 * main screen's menu. It covers picking and cropping a profile picture and then removing it, the
 * switches, saving the fake app name, and a refused storage permission. Each test starts from
 * TestData.reset. Results are read back from the "PREF" shared preferences that the activities
 * write, so the assertions check persisted state and not only what the widgets show. The picture
 * test runs in native graphics mode so that drawn pixels can be sampled, and shows polls because
 * image loading ends on other threads.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import f.industries.fakemessagex.Utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the Android framework in the JVM, so activities can be built, clicked and
 * handed results without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The same "PREF" file the activities read and write. It is fetched again in each setUp, so it
     * belongs to that test's application.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // This must run before any activity is built. It binds MainActivity.appContext to this
        // test's application and marks the intro as done; otherwise building MainActivity would
        // start the intro.
        TestData.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREF", Activity.MODE_PRIVATE);
        // With storage granted up front, the picture button goes straight to the chooser. The
        // denial test later overrides READ with denyPermissions.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens Settings from MainActivity's menu, as a user does. */
    static SettingsActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionSettings));
        // Robolectric does not launch the started activity. The shadow only records the Intent,
        // which is then used to build SettingsActivity with exactly what main sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /** Whether the picture's centre comes near the expected colour (Glide loads on its own threads). */
    static boolean shows(ImageView view, int expected) throws InterruptedException {
        // There are at most 100 rounds, each with a 50 ms real sleep plus 50 ms of looper time.
        // The method returns false once the rounds run out.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // also runs Glide's cross-fade
            // Nothing can be sampled until the loader has set a drawable, so the loop keeps
            // waiting.
            if (view.getDrawable() == null) continue;
            // Drawing into a fixed 40×40 bitmap makes the sampled centre pixel (20,20) independent
            // of the drawable's own size.
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            view.getDrawable().setBounds(0, 0, 40, 40);
            view.getDrawable().draw(new Canvas(b));
            int c = b.getPixel(20, 20);
            // The method compares the summed absolute channel differences and ignores alpha. For
            // example, an expected (100,100,100) against a sample of (110,95,100) gives 10+5+0=15
            // < 24, which is a match. A frame midway through a fade from another colour differs by
            // more, so the loop keeps waiting.
            if (Math.abs(Color.red(c) - Color.red(expected)) + Math.abs(Color.green(c) - Color.green(expected)) + Math.abs(Color.blue(c) - Color.blue(expected)) < 24)
                return true;
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAndCroppedPictureIsStoredAndShownThenRemoved() throws Exception {
        // The picture is 80×40, not square, so the later width-equals-height check can only pass
        // if the crop step changed it.
        Bitmap picked = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFF3F51B5);
        // The picture is written as a PNG file so that its file Uri can be returned as the
        // chooser's result.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsActivity settings = openFromMain();
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.btnSettingsEditProfileImage).performClick();
        // Tapping edit first starts the chooser for a result. Answering it with RESULT_OK and the
        // file Uri makes the activity start the crop step next.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop activity is really set up on the intent settings sent, and the result it sets
        // during setup is forwarded unchanged, as the system would deliver it.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        ShadowActivity cropShadow = shadowOf(cropper.get());
        shadow.receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        // Runs work posted while the crop result is handled before the preferences are read.
        ShadowLooper.idleMainLooper();

        String stored = prefs.getString("PROFILE_IMAGE", "");
        // The stored path lies in the app's private files directory, not at the temporary file, so
        // the activity keeps its own copy.
        assertTrue(stored.startsWith(settings.getFilesDir().getPath()));
        Bitmap saved = CommonUtils.decodeSampledBitmap(new File(stored), 1, 1);
        assertEquals(saved.getWidth(), saved.getHeight());
        // This is the picked colour, seen after loading and any cross-fade.
        assertTrue(shows((ImageView) settings.findViewById(R.id.imgSettingsProfile), 0xFF3F51B5));

        settings.findViewById(R.id.btnSettingsRemoveProfileImage).performClick();
        // The default "x" tells an absent key from a stored empty string. Removal must write ""
        // and delete the copied file.
        assertEquals("", prefs.getString("PROFILE_IMAGE", "x"));
        assertFalse(new File(stored).exists());
        // After removal the view must settle on this second colour.
        assertTrue(shows((ImageView) settings.findViewById(R.id.imgSettingsProfile), 0xFF9E9E9E));
    }

    @Test
    public void switchesPersistTheirKeysAndAppNameBecomesMainTitle() {
        SettingsActivity settings = openFromMain();
        // The read uses default false, so true here means the key is already stored as true before
        // any tap.
        assertTrue(prefs.getBoolean("showDots", false));
        // Each click toggles its switch once and is expected to write the new value at once.
        settings.findViewById(R.id.switchShowDots).performClick();
        settings.findViewById(R.id.swEnableAudio).performClick();
        settings.findViewById(R.id.swEnablePhotoEditor).performClick();
        // The default here is true, so false proves the tap stored false.
        assertFalse(prefs.getBoolean("showDots", true));
        // The dots icon follows the switch and is checked by the resource it was created from.
        assertEquals(R.drawable.dots_disabled, shadowOf(((ImageView) settings.findViewById(R.id.imgShowDots)).getDrawable()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("enableAudioRecording", true));
        // Off on a fresh install, as the chat reads it, so the first tap turns it on.
        assertTrue(prefs.getBoolean("enablePhotoEditor", false));

        ((EditText) settings.findViewById(R.id.txtFakeAppName)).setText("Messages");
        // Saving finishes the activity and stores the typed name under "fkappname".
        settings.findViewById(R.id.btnSaveSettings).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("Messages", prefs.getString("fkappname", ""));
        // A freshly built MainActivity takes its title from that key.
        assertEquals("Messages", Robolectric.buildActivity(MainActivity.class).setup().get().getTitle().toString());
    }

    @Test
    public void homeAndSaveItemAlsoSaveTheAppName() {
        SettingsActivity settings = openFromMain();
        ((EditText) settings.findViewById(R.id.txtFakeAppName)).setText("Chat");
        // The up/home item saves the name just as the save button does.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Chat", prefs.getString("fkappname", ""));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Chat", main.get().getTitle().toString());
        // This activity is built without an intent, and its name field is filled from the stored
        // value.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Chat", ((EditText) again.findViewById(R.id.txtFakeAppName)).getText().toString());
        ((EditText) again.findViewById(R.id.txtFakeAppName)).setText("");
        // Saving an empty name writes "", and the default "x" proves it was written and not
        // skipped.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
        assertEquals("", prefs.getString("fkappname", "x"));
        // Pausing and resuming the existing main screen re-reads the name. An empty name falls
        // back to the app_name string.
        main.pause().resume();
        assertEquals(main.get().getString(R.string.app_name), main.get().getTitle().toString());
    }

    @Test
    public void refusedStorageShowsThePermissionWarning() {
        // Denying READ overrides the grant from setUp, so the button must ask for the permission
        // instead of opening the chooser.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity settings = openFromMain();
        settings.findViewById(R.id.btnSettingsEditProfileImage).performClick();
        // The activity asks for the permission with request code 8, and the answer below must use
        // the same code.
        assertEquals(8, shadowOf(settings).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        settings.onRequestPermissionsResult(8, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The warning dialog's message must name the refused permission.
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
}
