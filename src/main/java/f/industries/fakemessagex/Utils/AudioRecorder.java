package f.industries.fakemessagex.Utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

// Records voice notes into the app's music folder and plays one clip at a time, telling the
// listener which row started or stopped.
public class AudioRecorder {
    // Shorter recordings are not kept.
    private static final long MIN_LENGTH_MS = 1000;

    public interface AudioRecorderListener {
        void onPlaybackStopped(int position);

        void onPlaybackStarted(int position);
    }

    private final Activity activity;
    private AudioRecorderListener listener;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String filePath;
    private long startTime;
    private int playingPosition = -1;

    public AudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AudioRecorderListener listener) {
        this.listener = listener;
    }

    /**
     * @param name the file name without folder and extension
     */
    public void setFilePath(String name) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        filePath = new File(dir, name + ".3gp").getAbsolutePath();
    }

    public String getFilePath() {
        return filePath;
    }

    public void start() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.uptimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }
    }

    /**
     * Ends the recording.
     *
     * @return true when the recorder wrote a clip of at least one second
     */
    public boolean stop() {
        if (recorder == null) return false;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded.
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped && SystemClock.uptimeMillis() - startTime >= MIN_LENGTH_MS;
    }

    /**
     * Plays the clip of a row, or stops it when that row is already playing.
     */
    public void togglePlayback(final int position, String path) {
        boolean sameRow = player != null && playingPosition == position;
        stopPlayback();
        if (sameRow) return;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            player.start();
            playingPosition = position;
            if (listener != null) listener.onPlaybackStarted(position);
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    public void stopPlayback() {
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
        if (listener != null) listener.onPlaybackStopped(playingPosition);
    }
}
