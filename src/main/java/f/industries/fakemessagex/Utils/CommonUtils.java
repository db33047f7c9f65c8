package f.industries.fakemessagex.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.ads.AdRequest;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

// Helpers shared by several screens: the app's image folder, media files and bitmaps.
public class CommonUtils {

    // The icons the home-screen shortcut can take.
    public static Integer[] icons = {R.drawable.icona_launcher, R.drawable.ic_shortcut_blue,
            R.drawable.ic_shortcut_red, R.drawable.ic_shortcut_purple};

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    // The folder for the images the app saves (pictures, backgrounds, statuses), made if missing.
    public static File getImagesDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    // Deletes the file the app made for a media message: a saved image or a recording. A picked
    // video or audio file (VIDEO, CUSTOM_AUDIO) is the user's own and stays.
    public static void deleteMediaFile(String path, FakeMessage.MessageType type) {
        if (path == null || path.isEmpty()) return;
        if (type == FakeMessage.MessageType.IMAGE || type == FakeMessage.MessageType.AUDIO) new File(path).delete();
    }

    // Decodes the file at the smallest power-of-two reduction that stays at least reqWidth by
    // reqHeight; null when the file cannot be read.
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = new FileInputStream(file)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    // Shown when an edited message is no longer in the chat, so the edit could not be applied.
    public static void showWarningDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.message_gone_warning)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
