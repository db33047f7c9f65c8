package f.industries.fakemessagex.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

// Finds the file behind a picker's answer.
public class FileUtils {
    /**
     * @return the file path (null when it can't be found) and the MIME type the provider gives
     * (null for plain files)
     */
    public static Pair<String, String> resolvePickedFile(Context context, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        }
        return new Pair<>(path, context.getContentResolver().getType(uri));
    }
}
