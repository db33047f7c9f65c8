/*
 * Saves two chats, starts the launcher activity with Robolectric's full create-start-resume setup,
 * lays its window out at a fixed pixel size and draws it into a PNG. The chats are saved before
 * the activity is built, so its first load already lists them.
 */
package f.industries.fakemessagex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the app as a user does (MainActivity through the manifest and application) and writes
// its screen to target/shot.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartShot {
    @Test
    public void shot() throws Exception {
        TestData.reset();
        TestData.saveChat("Alice", 0, TestData.text("Hello!", 1));
        TestData.saveChat("Bob", 0, TestData.text("See you", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the 360 by 640 dp screen of the qualifiers at xhdpi's density of
        // 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/shot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
