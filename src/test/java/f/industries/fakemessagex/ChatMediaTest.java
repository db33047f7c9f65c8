/*
 * Drives the chat screen through its media paths by faking what pickers, file managers and media
 * players hand back. The static helpers build that input: picture registers PNG bytes behind a
 * content Uri, and media writes a one-byte file and registers a play length for it. pick answers
 * the picker the chat just started, then confirms the author dialog through me. Chats must be
 * saved before app.open, which builds the chat list once and taps a row, and frames or hold
 * advance the clocks that timers, recorders and animations wait on.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.Utils.PhotoEditor.PhotoEditorActivity;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;

import static f.industries.fakemessagex.ConversazioneActivityTest.menu;
import static f.industries.fakemessagex.ConversazioneActivityTest.saved;
import static f.industries.fakemessagex.ConversazioneActivityTest.settle;
import static f.industries.fakemessagex.ConversazioneMessaggioActivityTest.chat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The chat's media jobs: pictures, videos, audio files and voice notes, the background, the
// screenshot, the fake-mode slider and what deleting a media message leaves behind.
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    final ConversazioneActivityTest app = new ConversazioneActivityTest();

    @Before
    public void setUp() throws Exception {
        app.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    // A picture at a Uri, readable as many times as it is opened, as a picker hands it back.
    static Uri picture(String uri, int width, int height, int colour) {
        // The PNG is encoded once and each open gets a new stream over the same bytes, so a
        // bounds-only read followed by a full decode can both succeed.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri u = Uri.parse(uri);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(u, () -> new ByteArrayInputStream(png.toByteArray()));
        return u;
    }

    // A user's own media file of the given length, as a file manager hands it back.
    static Uri media(String name, int millis) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The file holds one byte; the play length comes only from the ShadowMediaPlayer entry
        // keyed by the file's path, which is also what the returned file Uri's getPath gives back.
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return Uri.fromFile(file);
    }

    // Answers the picker the chat started last with the given file, then says the author is me.
    static void pick(ConversazioneActivity chat, int requestCode, Intent data) {
        // Checking the request code makes the test fail if the chat started a different picker
        // than expected.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, data);
        me();
    }

    static void me() {
        // With no author dialog showing, only the 60 ms of frames run.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(60);
    }

    static FakeMessage last(ConversazioneActivity chat) {
        // Throws IndexOutOfBoundsException on an empty message list.
        return chat.messages.get(chat.messages.size() - 1);
    }

    static void press(ConversazioneActivity chat, int action, float x) {
        // Only x carries meaning here: 0 is a press in place and -500 is the leftward slide used
        // to cancel a recording; time and y stay 0.
        chat.sendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    // Both clocks move: the looper's, frame by frame (animations, the recorder), and the wall
    // clock (the timers). Frames wait for the looper's clock, so the endless mic blink can't keep
    // the looper busy.
    static void hold(long millis) throws InterruptedException {
        frames(millis);
        Thread.sleep(millis);
        // The final 20 ms lets the main looper run what the timer threads posted during the sleep.
        frames(20);
    }

    static void frames(long millis) {
        // Pausing the choreographer makes frames advance only as the looper is idled; the loop
        // steps 20 ms at a time and rounds up, so 60 ms is 3 steps, 2100 ms is 105 and 1 ms still
        // 1.
        ShadowChoreographer.setPaused(true);
        for (int t = 0; t < millis; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraIconSendsAPictureThroughTheEditorAVideoWithItsLengthAndRefusesOtherFiles() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = app.open(0);
        Robolectric.setupContentProvider(PickedMediaTest.Gallery.class, "gallery");
        // A 1600 by 1200 green picture, for which calculateInSampleSize gives 2 against 800, hence
        // the 800 by 600 below.
        Uri photo = picture("content://gallery/photos/1", 1600, 1200, 0xFF00FF00);

        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(photo));
        File saved = new File(last(chat).getMediaPath());
        assertEquals(FakeMessage.MessageType.IMAGE, last(chat).type);
        // The picked picture is stored as a new file in the app's images directory rather than
        // kept at its content Uri.
        assertEquals(CommonUtils.getImagesDir(chat), saved.getParentFile());
        Bitmap sent = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(600, sent.getWidth()); // sampled to 800x600, then turned upright
        assertEquals(800, sent.getHeight());
        // A picture that can't be read adds no message and says so.
        chat.cameraIcon.performClick();
        // photos/9 was never registered, so opening it fails.
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(Uri.parse("content://gallery/photos/9")));
        assertEquals(chat.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(id).size());
        ShadowToast.reset();

        // Toggling the editor option on routes the next picked picture to PhotoEditorActivity,
        // started for result with the original Uri string as photoPath.
        menu(chat, R.id.enablePhotoEditorSettings);
        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(photo));
        ShadowActivity.IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(photo.toString(), edit.intent.getStringExtra("photoPath"));
        // The real editor is built from that intent, saved, and its result fed back, so the
        // message's path is the one the editor returned.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.btnSalvaFoto).performClick();
        shadowOf(chat).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        me();
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("photoPath"), last(chat).getMediaPath());

        // 3725000 ms is 3725 s, 62 minutes and 5 seconds; the label keeps counting minutes past an
        // hour, giving 62:05.
        Uri video = media("clip.mp4", 3725000);
        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(video));
        assertEquals(FakeMessage.MessageType.VIDEO, last(chat).type);
        assertEquals(video.getPath(), last(chat).getMediaPath());
        assertEquals("62:05", last(chat).getText());

        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(media("notes.pdf", 1)));
        assertEquals(chat.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        // Three saved messages: the first picture, the edited picture and the video.
        assertEquals(3, saved(id).size());
    }

    @Test
    public void attachMenuAddsAnAudioFileAndTheSendButtonRecordsPlaysCancelsAndCanBeTurnedOff() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = app.open(0);
        chat.attachIcon.performClick();
        // The attach menu opens as a popup list, so the audio item is found by scanning for its id
        // rather than by a fixed position.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++)
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.addAudioFile)
                items.performItemClick(null, i, 0);
        // 65000 ms is 65 s, labelled 1:05 with an unpadded minute.
        Uri song = media("song.mp3", 65000);
        pick(chat, ConversazioneActivity.REQUEST_PICK_AUDIO, new Intent().setData(song));
        assertEquals(FakeMessage.MessageType.CUSTOM_AUDIO, last(chat).type);
        assertEquals(song.getPath(), last(chat).getMediaPath());
        assertEquals("1:05", last(chat).getText());

        // Holding the send button starts a voice note; after 2.1 s of held time the recording bar
        // is shown.
        press(chat, MotionEvent.ACTION_DOWN, 0);
        hold(2100);
        assertEquals(View.VISIBLE, chat.recordAudioLayout.getVisibility());
        press(chat, MotionEvent.ACTION_UP, 0);
        me();
        FakeMessage note = last(chat);
        assertEquals(FakeMessage.MessageType.AUDIO, note.type);
        // Releasing after 2.1 s gives a note labelled 00:02, with minutes padded, unlike the
        // file's 1:05.
        assertEquals("00:02", note.getText());
        assertEquals(2, saved(id).size());

        // The recorded note's path gets a 2000 ms entry so the shadow player can prepare it; row 1
        // is that note, and half a second after play the seek bar has moved.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getMediaPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View row = chat.messagesList.getChildAt(1);
        row.findViewById(R.id.btnPlayAudio).performClick();
        hold(500);
        assertTrue(((SeekBar) row.findViewById(R.id.audioSeekBar)).getProgress() > 0);

        press(chat, MotionEvent.ACTION_DOWN, 0);
        // The byte written makes a real file at the recorder's path, so the later check proves the
        // cancel deleted it.
        Files.write(new File(chat.audioRecorder.getFilePath()).toPath(), new byte[]{1});
        hold(1100);
        // Sliding 500 pixels left before release cancels: the file is removed and the recording
        // bar hidden.
        press(chat, MotionEvent.ACTION_MOVE, -500);
        press(chat, MotionEvent.ACTION_UP, -500);
        assertFalse(new File(chat.audioRecorder.getFilePath()).exists());
        assertEquals(View.GONE, chat.recordAudioLayout.getVisibility());

        // With the audio option toggled off, a held press does nothing: no bar shows and the timer
        // stays at 00:00.
        menu(chat, R.id.enableAudioSettings);
        press(chat, MotionEvent.ACTION_DOWN, 0);
        hold(1100);
        assertEquals(View.GONE, chat.recordAudioLayout.getVisibility());
        assertEquals("00:00", chat.recordingTimeText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundIsPickedCroppedShownAndReplacesTheOldFileAndAScreenshotIsExported() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = app.open(0);
        List<String> backgrounds = new ArrayList<>();
        // Two rounds, red then blue, so the second background can be checked to replace the first.
        for (int colour : new int[]{0xFFFF0000, 0xFF0000FF}) {
            menu(chat, R.id.editBackground);
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("content://media/bg/" + colour, 300, 500, colour)));
            // After the gallery result the chat starts the cropper; a real CropImageActivity is
            // built from its intent and its result handed straight back.
            ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            backgrounds.add(chat(id).getBackgroundImageUrl());
            assertTrue(SettingsActivityTest.shows(chat.backgroundImage, colour));
        }
        // The first round's file is deleted once the second replaces it in the chat record.
        assertFalse(new File(backgrounds.get(0)).exists());
        assertTrue(new File(backgrounds.get(1)).exists());

        menu(chat, R.id.exportScreenshot);
        File[] shots = new File(Environment.getExternalStorageDirectory(), "FakeConversationExported").listFiles();
        assertTrue(shots[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // FF D8 is the JPEG start-of-image marker, so the content is JPEG and not only the file
        // name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void inFakeModeTappingAnImageOpensTheSliderOnIt() throws Exception {
        FakeMessage image = new FakeMessage(FakeMessage.MessageType.IMAGE);
        image.setMediaPath("/sdcard/a.png");
        image.setText("");
        TestData.saveChat("Alice", 0, TestData.text("hi", 1), image);
        // Setting app.main before open makes open reuse this fake-mode list instead of building a
        // plain one, since open builds only when main is null.
        app.main = Robolectric.buildActivity(MainActivity.class, new Intent(MainActivity.appContext, MainActivity.class).putExtra("fake_mode", true)).setup().get();
        ConversazioneActivity chat = app.open(0);
        Robolectric.setupContentProvider(PickedMediaTest.Gallery.class, "gallery");
        // Messages end up as text at 0, the saved image at 1 and two picked images at 2 and 3;
        // settle lets the chat's worker thread post after each pick.
        for (int i = 0; i < 2; i++) {
            chat.cameraIcon.performClick();
            pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(picture("content://gallery/photos/" + i, 40, 40, 0xFF00FF00)));
            settle();
        }
        for (int position : new int[]{1, 3}) {
            chat.messagesList.performItemClick(null, position, 0);
            Intent slider = shadowOf(chat).getNextStartedActivity();
            assertEquals(ImageSliderActivity.class.getName(), slider.getComponent().getClassName());
            // Each tap passes the tapped message's id under MSg, and con_pos holds three entries,
            // the chat's image count, whichever image was tapped.
            assertEquals(chat.messages.get(position).getId(), slider.getIntExtra("MSg", -1));
            assertEquals(3, ((ArrayList<?>) slider.getSerializableExtra("con_pos")).size());
        }
    }

    @Test
    public void deletingMediaMessagesDeletesTheAppsFilesAndKeepsTheUsersOwn() throws Exception {
        // The picture and the note live in the app's own directories, while media puts the video
        // and song in the user's external storage.
        File picture = new File(CommonUtils.getImagesDir(RuntimeEnvironment.getApplication()), "img_1.png");
        File note = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "note.3gp");
        File video = new File(media("clip.mp4", 1).getPath()), song = new File(media("song.mp3", 1).getPath());
        FakeMessage.MessageType[] types = {FakeMessage.MessageType.IMAGE, FakeMessage.MessageType.AUDIO, FakeMessage.MessageType.VIDEO, FakeMessage.MessageType.CUSTOM_AUDIO};
        File[] files = {picture, note, video, song};
        FakeMessage[] messages = new FakeMessage[4];
        // Each file gets one byte so that exists() can tell deleted from kept; 0:01 is only a
        // label.
        for (int i = 0; i < 4; i++) {
            Files.write(files[i].toPath(), new byte[]{1});
            messages[i] = new FakeMessage(types[i]);
            messages[i].setMediaPath(files[i].getPath());
            messages[i].setText("0:01");
        }
        int id = TestData.saveChat("Alice", 0, messages);
        ConversazioneActivity chat = app.open(0);
        ConversazioneActivityTest.select(chat, 0, 1, 2, 3);
        chat.optionsMenu.performIdentifierAction(R.id.actionDeleteMessages, 0);
        assertEquals(0, saved(id).size());
        assertArrayEquals(new boolean[]{false, false, true, true},
                new boolean[]{picture.exists(), note.exists(), video.exists(), song.exists()});
    }

    @Test
    public void picturesAreSampledByTheSmallerRoundedRatioAndPickedFilesTypedByTheirExtension() {
        // Each row is width, height and expected sample size against 800 by 800. By the rule in
        // the test's name, 3000 by 2000 gives ratios 3.75 and 2.5, rounded 4 and 3, so 3; 1600 by
        // 1200 gives 2; 800 by 600 gives 1; and 900 by 100 rounds 0.125 to 0.
        int[][] sizes = {{3000, 2000, 3}, {1600, 1200, 2}, {800, 600, 1}, {900, 100, 0}};
        for (int[] size : sizes) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = size[0];
            options.outHeight = size[1];
            assertEquals(size[2], ConversazioneActivity.calculateInSampleSize(options, 800, 800));
        }
        // Types come from the extension: upper case MP4 still maps, a dot in a folder name and a
        // file: prefix don't disturb it, and no extension gives null.
        assertEquals("video/mp4", ConversazioneActivity.getMimeType("/sdcard/Movies/Clip.MP4"));
        assertEquals("audio/mpeg", ConversazioneActivity.getMimeType("file:///sdcard/a.b/song.mp3"));
        assertNull(ConversazioneActivity.getMimeType("/sdcard/notes"));
    }
}
