/*
 * Robolectric tests for how a picked file is read. FileUtils.resolvePickedFile turns a Uri into a
 * pair of path and MIME type, and ConversazioneInfoActivity.getOrientation reads its rotation. A
 * content Uri is answered by the Gallery provider registered under the authority "gallery". A file
 * Uri uses no provider and is expected to give its path with a null type and rotation 0.
 */
package f.industries.fakemessagex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import f.industries.fakemessagex.Utils.FileUtils;
import f.industries.fakemessagex.Utils.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// What the chat reads from a picked file: its path, its type and its rotation.
@RunWith(RobolectricTestRunner.class)
public class PickedMediaTest {

    // A gallery answering for one rotated photo.
    public static class Gallery extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Assumes a one-column projection: MatrixCursor.addRow needs one value per column. If
            // that column is MediaStore's DATA the row holds the path, and for any other column it
            // holds 90, which the orientation lookup is expected to read.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{columns[0].equals(MediaStore.MediaColumns.DATA) ? "/sdcard/DCIM/a.jpg" : 90});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri gets the same type, which resolvePickedFile is expected to return as the
            // pair's second value.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not used by these tests, so insert, delete and update change nothing and
            // report null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPhotoGivesItsPathTypeAndRotation() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri photo = Uri.parse("content://gallery/photos/1");
        Pair<String, String> file = FileUtils.resolvePickedFile(RuntimeEnvironment.getApplication(), photo);
        // The path comes from the provider's DATA answer, and the type from getType.
        assertEquals("/sdcard/DCIM/a.jpg", file.first);
        assertEquals("image/jpeg", file.second);
        assertEquals(90, ConversazioneInfoActivity.getOrientation(RuntimeEnvironment.getApplication(), photo));
    }

    @Test
    public void plainFileGivesItsPathAndNoTypeOrRotation() {
        Uri file = Uri.parse("file:///sdcard/Music/song.mp3");
        Pair<String, String> picked = FileUtils.resolvePickedFile(RuntimeEnvironment.getApplication(), file);
        assertEquals("/sdcard/Music/song.mp3", picked.first);
        // A file Uri gives its path straight from the Uri, with no type.
        assertNull(picked.second);
        assertEquals(0, ConversazioneInfoActivity.getOrientation(RuntimeEnvironment.getApplication(), file));
    }
}
