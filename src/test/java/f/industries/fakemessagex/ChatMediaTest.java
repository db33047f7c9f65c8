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
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return Uri.fromFile(file);
    }

    // Answers the picker the chat started last with the given file, then says the author is me.
    static void pick(ConversazioneActivity chat, int requestCode, Intent data) {
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, data);
        me();
    }

    static void me() {
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(60);
    }

    static FakeMessage last(ConversazioneActivity chat) {
        return chat.messages.get(chat.messages.size() - 1);
    }

    static void press(ConversazioneActivity chat, int action, float x) {
        chat.sendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    // Both clocks move: the looper's, frame by frame (animations, the recorder), and the wall
    // clock (the timers). Frames wait for the looper's clock, so the endless mic blink can't keep
    // the looper busy.
    static void hold(long millis) throws InterruptedException {
        frames(millis);
        Thread.sleep(millis);
        frames(20);
    }

    static void frames(long millis) {
        ShadowChoreographer.setPaused(true);
        for (int t = 0; t < millis; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraIconSendsAPictureThroughTheEditorAVideoWithItsLengthAndRefusesOtherFiles() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = app.open(0);
        Robolectric.setupContentProvider(PickedMediaTest.Gallery.class, "gallery");
        Uri photo = picture("content://gallery/photos/1", 1600, 1200, 0xFF00FF00);

        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(photo));
        File saved = new File(last(chat).getSender());
        assertEquals(FakeMessage.MessageType.IMAGE, last(chat).type);
        assertEquals(CommonUtils.getImagesDir(chat), saved.getParentFile());
        Bitmap sent = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(600, sent.getWidth()); // sampled to 800x600, then turned upright
        assertEquals(800, sent.getHeight());

        menu(chat, R.id.enablePhotoEditorSettings);
        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(photo));
        ShadowActivity.IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(photo.toString(), edit.intent.getStringExtra("photoPath"));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.btnSalvaFoto).performClick();
        shadowOf(chat).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        me();
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("photoPath"), last(chat).getSender());

        Uri video = media("clip.mp4", 3725000);
        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(video));
        assertEquals(FakeMessage.MessageType.VIDEO, last(chat).type);
        assertEquals(video.getPath(), last(chat).getSender());
        assertEquals("62:05", last(chat).getText());

        chat.cameraIcon.performClick();
        pick(chat, ConversazioneActivity.REQUEST_PICK_IMAGE, new Intent().setData(media("notes.pdf", 1)));
        assertEquals(chat.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, saved(id).size());
    }

    @Test
    public void attachMenuAddsAnAudioFileAndTheSendButtonRecordsPlaysCancelsAndCanBeTurnedOff() throws Exception {
        int id = TestData.saveChat("Alice", 0);
        ConversazioneActivity chat = app.open(0);
        chat.attachIcon.performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++)
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.addAudioFile)
                items.performItemClick(null, i, 0);
        Uri song = media("song.mp3", 65000);
        pick(chat, ConversazioneActivity.REQUEST_PICK_AUDIO, new Intent().setData(song));
        assertEquals(FakeMessage.MessageType.CUSTOM_AUDIO, last(chat).type);
        assertEquals(song.getPath(), last(chat).getSender());
        assertEquals("1:05", last(chat).getText());

        press(chat, MotionEvent.ACTION_DOWN, 0);
        hold(2100);
        assertEquals(View.VISIBLE, chat.recordAudioLayout.getVisibility());
        press(chat, MotionEvent.ACTION_UP, 0);
        me();
        FakeMessage note = last(chat);
        assertEquals(FakeMessage.MessageType.AUDIO, note.type);
        assertEquals("00:02", note.getText());
        assertEquals(2, saved(id).size());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getSender()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View row = chat.messagesList.getChildAt(1);
        row.findViewById(R.id.btnPlayAudio).performClick();
        hold(500);
        assertTrue(((SeekBar) row.findViewById(R.id.audioSeekBar)).getProgress() > 0);

        press(chat, MotionEvent.ACTION_DOWN, 0);
        Files.write(new File(chat.audioRecorder.getFilePath()).toPath(), new byte[]{1});
        hold(1100);
        press(chat, MotionEvent.ACTION_MOVE, -500);
        press(chat, MotionEvent.ACTION_UP, -500);
        assertFalse(new File(chat.audioRecorder.getFilePath()).exists());
        assertEquals(View.GONE, chat.recordAudioLayout.getVisibility());

        menu(chat, R.id.enableAudioSettings);
        press(chat, MotionEvent.ACTION_DOWN, 0);
        hold(1100);
        assertEquals(View.GONE, chat.recordAudioLayout.getVisibility());
        assertEquals("00:00", chat.recordingTimeText.getText().toString());
    }
}
