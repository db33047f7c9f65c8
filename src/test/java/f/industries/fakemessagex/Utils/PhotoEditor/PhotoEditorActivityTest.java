/*
 * Drives PhotoEditorActivity on a picked image, started the way the chat screen starts it: a
 * content Uri string under "photoPath". A drag on the photo view, followed by save, must return
 * RESULT_OK and the path of a new file in CommonUtils.getImagesDir whose pixels show the red
 * stroke over the white picture. Going back must return RESULT_CANCELED with no data and leave
 * that directory empty. Native graphics mode makes the saved PNG decode to real pixels.
 */
package f.industries.fakemessagex.Utils.PhotoEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.TestData;
import f.industries.fakemessagex.Utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared singletons and points MainActivity.appContext at this test's application.
        TestData.reset();
    }

    // Started as the chat screen starts it for a picked image: its content Uri as a string.
    static PhotoEditorActivity open() {
        // Builds a white 100×100 PNG in memory for the picked image.
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        white.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Registered with the shadow content resolver, so opening this Uri yields these bytes as a
        // media picker's result would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The Uri goes in as a string extra, not as the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class).putExtra("photoPath", picked.toString());
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    static void touch(View view, int action, float x, float y) {
        // The event has downTime 0, the current eventTime and metaState 0. Dispatching it through
        // the view runs the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void drawingOnAPickedPhotoIsSavedAndItsPathReturned() throws Exception {
        PhotoEditorActivity editor = open();
        View photo = editor.findViewById(R.id.imgFoto);
        // The centre of the view as laid out by setup.
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // Down, move and up make a single 30 px horizontal stroke to the right of the centre.
        touch(photo, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(photo, MotionEvent.ACTION_UP, x + 30, y);
        editor.findViewById(R.id.btnSalvaFoto).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("photoPath"));
        // The edited image is written to the app's images directory, not over the picked Uri.
        assertEquals(CommonUtils.getImagesDir(editor), saved.getParentFile());
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Pixel (50,50) of the 100×100 result lies on the stroke and is red, while the corner at
        // (5,5) keeps the white background.
        assertEquals(Color.RED, result.getPixel(50, 50));
        assertEquals(Color.WHITE, result.getPixel(5, 5));
    }

    @Test
    public void backReturnsNothing() {
        PhotoEditorActivity editor = open();
        // Back alone, with no drawing and no save.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
        // Nothing is written to the images directory when the edit is cancelled.
        assertEquals(0, CommonUtils.getImagesDir(editor).list().length);
    }
}
