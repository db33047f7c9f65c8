/*
 * Checks AudioRecorder against Robolectric's media shadows. A 2 s recording is kept under the
 * Music folder with a .3gp ending, a 0.3 s one makes stop return false, and togglePlayback reports
 * each row's start and stop through the listener. Time moves only when the main looper is idled,
 * so both recording length and playback end follow the simulated clock.
 */
package f.industries.fakemessagex.Utils;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    /**
     * Listener events are recorded in order as text, so a whole sequence is checked with one
     * toString comparison.
     */
    final List<String> calls = new ArrayList<>();

    // Made as the chat screen makes it, with a listener for the rows' play buttons.
    AudioRecorder recorder() {
        AudioRecorder recorder = new AudioRecorder(Robolectric.buildActivity(Activity.class).setup().get());
        recorder.setListener(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onPlaybackStopped(int position) {
                calls.add("stopped " + position);
            }

            @Override
            public void onPlaybackStarted(int position) {
                calls.add("started " + position);
            }
        });
        return recorder;
    }

    /**
     * Advances the main looper's clock by the given time and runs each task that falls due within
     * it.
     */
    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordKeepAndPlayAClipToItsEnd() {
        AudioRecorder recorder = recorder();
        // Given a bare name, the recorder returns getFilePath under Music with ".3gp" appended.
        recorder.setFilePath("2024-05-01_10.15.00");
        recorder.start();
        waitFor(2000);
        assertTrue(recorder.stop());
        String path = recorder.getFilePath();
        assertTrue(path.endsWith("/Music/2024-05-01_10.15.00.3gp"));

        // The shadow plays this path as a 1500 ms clip with no preparation delay, so 2000 ms of
        // idling passes its end and the stopped callback fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        recorder.togglePlayback(4, path);
        assertEquals("[started 4]", calls.toString());
        waitFor(2000);
        assertEquals("[started 4, stopped 4]", calls.toString());
    }

    @Test
    public void shortRecordingsAreDroppedAndASecondTapStopsTheRow() {
        AudioRecorder recorder = recorder();
        recorder.setFilePath("short");
        recorder.start();
        // 300 ms of recording is too short, and stop reports that nothing was kept.
        waitFor(300);
        assertFalse(recorder.stop());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clip.3gp"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tracing the calls: the first tap starts row 2. The tap on row 5 stops row 2, then starts
        // row 5. The second tap on row 5 stops it. The 60 s clip never ends by itself because the
        // looper is not advanced.
        recorder.togglePlayback(2, "/clip.3gp");
        recorder.togglePlayback(5, "/clip.3gp");
        recorder.togglePlayback(5, "/clip.3gp");
        assertEquals("[started 2, stopped 2, started 5, stopped 5]", calls.toString());
    }
}
