/*
 * Shows a simulated call screen for a stored conversation, passed in the intent extra "con", and
 * records the outcome as a CallLog through DatabaseHelper. The extras "scheduled" and "videocall"
 * pick one of three modes. A scheduled voice call rings with vibration and the default ringtone,
 * offers answer or decline, and logs a missed call after 45 s. An unscheduled voice call starts
 * counting after a random 3 to 7 s wait. A video call shows a live camera preview and runs no
 * timer. Timer threads write callConnected, callStartTime and durationText, and saveCallLog reads
 * them when the call is ended, declined or times out. While a voice call is connected, the
 * proximity sensor swaps the call view for a blank overlay.
 */
package f.industries.fakemessagex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.one.EmojiOneProvider;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import f.industries.fakemessagex.WhatsappManager.CallLog;
import f.industries.fakemessagex.WhatsappManager.CallLog.CallDirection;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.DatabaseHelper;
import f.industries.fakemessagex.Utils.transform.CircleTransform;

/**
 * Implements SensorEventListener for the proximity sensor. It is registered in onResume and
 * unregistered in onPause.
 */
public class ChiamataActivity extends AppCompatActivity implements SensorEventListener {

    @Bind(R.id.txtCallName)
    EmojiTextView txtCallerName;
    @Bind(R.id.txtFakeCallDuration)
    TextView txtCallDuration;
    @Bind(R.id.btnEndFakeCall)
    ImageView btnEndCall;
    @Bind(R.id.imgCallerImage)
    ImageView imgCallerImage;
    @Bind(R.id.imgVCallAvatar)
    ImageView imgVCallAvatar;
    @Bind(R.id.btnLoudspeaker)
    ImageView btnLoudspeaker;
    @Bind(R.id.btnSendMessage)
    ImageView btnSendMessage;
    @Bind(R.id.btnMute)
    ImageView btnMute;
    @Bind(R.id.chimataView)
    RelativeLayout chimataView;
    @Bind(R.id.overlayChiamata)
    View overlayChiamata;
    @Bind(R.id.camera_view)
    CameraView cameraView;
    @Bind(R.id.cameraErrorView)
    FrameLayout cameraErrorView;
    @Bind(R.id.linearLayout2)
    LinearLayout layoutCallInfo;
    @Bind(R.id.txtCallType)
    TextView txtCallType;
    @Bind(R.id.imgCallTypeBg)
    ImageView imgCallTypeBg;
    @Bind(R.id.linearLayout3)
    LinearLayout lytButtons;
    @Bind(R.id.lytAnswer)
    FrameLayout lytAnswer;
    @Bind(R.id.callBtnAnswer)
    ImageView callBtnAnswer;
    @Bind(R.id.callBtnDecline)
    ImageView callBtnDecline;
    @Bind(R.id.callBtnSendMessage)
    ImageView callBtnSendMessage;

    /**
     * Vibrator pattern in milliseconds: no delay, 700 on, 500 off. Passed with repeat index 0, so
     * it loops until vibrator.cancel().
     */
    public static final long[] vibratePattern = new long[]{0, 700, 500};
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private Vibrator vibrator;
    private MediaPlayer ringtonePlayer;
    DatabaseHelper databaseHelper;
    DateFormat dateFormat;
    Conversation contact;
    Date callStartTime;
    /**
     * loudspeakerOn and muted only drive button alpha. callConnected becomes true when the
     * duration timer is started, and from then on the missed-call timeout and the proximity
     * overlay treat the call as live.
     */
    boolean loudspeakerOn = false, muted = false,
            videoCall = false, scheduled = false, callConnected = false;
    /**
     * Height of the button row before it is collapsed to 0 for an incoming call. Stays 0 for the
     * other modes.
     */
    private int savedButtonsHeight;
    Fotoapparat camera;
    // Both are cancelled when the screen is destroyed.
    Timer durationTimer, missedCallTimer;
    // The process's handler before this screen's camera handler; put back on destroy.
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Written by each duration tick and stored as the logged duration. If no tick ever ran, a
     * declined or missed call logs "00:00".
     */
    String durationText = "00:00";


    /**
     * Builds one call-log entry from the current state. INCOMING for scheduled calls, OUTGOING
     * otherwise.
     */
    private void saveCallLog(boolean missed) {
        CallLog callLog = new CallLog();
        callLog.conversationId = contact.conversationId;
        callLog.duration = durationText;
        if (this.scheduled)
            callLog.direction = CallDirection.INCOMING;
        else
            callLog.direction = CallDirection.OUTGOING;
        callLog.missed = missed;
        callLog.contact = contact;
        callLog.eventCount = 1;
        try {
            Calendar c = Calendar.getInstance();
            // Calendar.setTime dereferences the date. A null callStartTime, meaning no tick has
            // run yet, therefore lands in the catch, and the entry is stamped with the current
            // time.
            c.setTime(this.callStartTime);
            callLog.time = c;
        } catch (Exception ex) {
            callLog.time = Calendar.getInstance();
        }
        databaseHelper.insertCall(callLog);
    }

    /**
     * Starts a 1 s repeating tick. With now == false the first tick comes 3000 to 7000 ms later,
     * so an outgoing call appears to be picked up after a short wait. The Timer is cancelled in
     * onDestroy.
     */
    private void startDurationTimer(boolean now) {
        // Set before the first tick, so even during the 3 to 7 s wait of an outgoing call the
        // proximity overlay is already active.
        this.callConnected = true;
        durationTimer = new Timer();
        // The task runs on the Timer's own thread. updateDuration therefore hands the text to the
        // UI thread.
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateDuration();
            }
        }, now ? 0 : randomBetween(3000, 7001), 1000);
    }

    /**
     * Loads the contact picture, circle-cropped, into the small avatar. A null or empty path or a
     * missing file falls back to R.drawable.avatar. Glide's error drawable covers a file that
     * fails to decode.
     */
    private void loadAvatar() {
        if (contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty()) {
            File avatarFile = new File(contact.getUserPictureUrl());
            if (avatarFile.exists()) {
                Glide.with(this).load(avatarFile).placeholder(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).error(R.drawable.avatar).into(imgVCallAvatar);
            } else {
                Glide.with(this).load(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).error(R.drawable.avatar).into(imgVCallAvatar);
            }
        } else {
            Glide.with(this).load(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).error(R.drawable.avatar).into(imgVCallAvatar);
        }
    }

    /**
     * Scheduled only for an incoming voice call that is ringing. It runs on the Timer's thread,
     * 45000 ms after onCreate.
     */
    private void scheduleMissedCallTimeout() {
        missedCallTimer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                //if the call wasn't recieved for 45seconds, stop the vibration and close the activity
                // (a declined call has already been logged and finished)
                if (callConnected == false && !isFinishing()) {
                    vibrator.cancel();
                    stopRingtone();
                    // Logged as missed, with the time taken from a null callStartTime and so
                    // falling back to now.
                    saveCallLog(true);
                    finish();
                }

            }
        };
        //45 seconds timeout
        missedCallTimer.schedule(tt, 45000);
    }

    /**
     * Formats the time since the first tick as [h:]mm:ss.
     */
    private void updateDuration() {
        try {
            // Set on the first tick, not when the screen opens. For an outgoing call, the random
            // wait before it is therefore not counted.
            if (callStartTime == null)
                callStartTime = new Date();
            long diff = new Date().getTime() - callStartTime.getTime();

            // Example: diff 3725000 ms gives hours 1, minutes 62 % 60 = 2, seconds 3725 % 60 = 5,
            // so the text is "1:02:05". Example: diff 65000 ms gives hours 0, so the hour part is
            // dropped and the text is "01:05".
            int hours = (int) (diff / (1000 * 60 * 60));
            int minutes = (int) (diff / (1000 * 60)) % 60;
            int seconds = (int) (diff / 1000) % 60;
            final String text = ((hours != 0) ? hours + ":" : "") + ((minutes < 10) ? "0" + minutes : minutes) + ":" + ((seconds < 10) ? "0" + seconds : seconds);
            // Stored before the UI update, so saveCallLog on any thread sees the latest value even
            // if the TextView lags.
            durationText = text;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtCallDuration.setText(text);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called from three places: the Fotoapparat error callback, a failure while building the
     * camera, and the replacement uncaught-exception handler.
     */
    private void showCameraError() {
        Toast.makeText(this, "Camera error :(", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen lives, an uncaught exception in another thread is treated as a camera
        // failure: the camera view is swapped for the error view and a toast is shown. One in the
        // main thread goes on to the handler that was there before.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (thread == Looper.getMainLooper().getThread() && defaultExceptionHandler != null) {
                    defaultExceptionHandler.uncaughtException(thread, ex);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraErrorView.setVisibility(View.VISIBLE);
                        cameraView.setVisibility(View.GONE);
                        showCameraError();
                    }
                });
            }
        });

        // Keeps the display on and shows the screen over the keyguard. The fake call is therefore
        // visible when it starts on a locked phone.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chiamata);
        // Must follow setContentView. The binder looks the views up in the layout that is already
        // set.
        ButterKnife.bind(this);
        EmojiManager.install(new EmojiOneProvider());

        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        dateFormat = new SimpleDateFormat("dd-MM, HH:mm:ss", Locale.getDefault());

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // The call screen depends on this extra. A missing "con" leaves contact null, and the name
        // lookup below would throw.
        contact = (Conversation) getIntent().getSerializableExtra("con");
        scheduled = getIntent().getBooleanExtra("scheduled", false);
        videoCall = getIntent().getBooleanExtra("videocall", false);

        // Emoji in the caller name are drawn 30% larger than the text, for example 40 px text
        // gives (int) 52.0 = 52 px emoji.
        txtCallerName.setEmojiSize((int) (txtCallerName.getTextSize() * 1.3));
        txtCallerName.setText(contact.getFriendName());

        // Ending always logs a non-missed call, including an outgoing call that never reached its
        // first tick.
        btnEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.cancel();
                stopRingtone();
                saveCallLog(false);
                finish();
            }
        });


        if (!videoCall) {
            if (scheduled) {
                lytAnswer.setVisibility(View.VISIBLE);
                btnEndCall.setVisibility(View.GONE);

                btnMute.setVisibility(View.INVISIBLE);
                btnLoudspeaker.setVisibility(View.INVISIBLE);
                // Collapses the button row while ringing. The answer button restores
                // savedButtonsHeight.
                savedButtonsHeight = lytButtons.getLayoutParams().height;
                lytButtons.getLayoutParams().height = 0;

                btnLoudspeaker.setEnabled(false);
                btnMute.setEnabled(false);
                btnSendMessage.setAlpha(1f);
                loadAvatar();
                imgVCallAvatar.setVisibility(View.VISIBLE);
                // Repeat index 0 loops the pattern, so it only stops through vibrator.cancel() on
                // answer, decline, end or timeout.
                vibrator.vibrate(vibratePattern, 0);
                playRingtone();

            } else {
                lytAnswer.setVisibility(View.GONE);
                btnEndCall.setVisibility(View.VISIBLE);
            }
            // The large background picture is set only when the file exists. Otherwise
            // imgCallerImage keeps what the layout gives it.
            if (contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty()) {
                File avatarFile = new File(contact.getUserPictureUrl());
                if (avatarFile.exists()) {
                    Glide.with(this).load(avatarFile).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imgCallerImage);
                }
            }
            // Darkens the background picture with a translucent navy tint (alpha 180 of 255) so
            // the text on top stays readable.
            this.imgCallerImage.setColorFilter(Color.argb(180, 5, 10, 20));

        } else {
            //Video call UI

            lytAnswer.setVisibility(View.GONE);
            btnEndCall.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.VISIBLE);

            // Alpha 0 leaves the call-type background in the layout but invisible over the camera
            // preview.
            imgCallTypeBg.setAlpha(0f);

            imgCallerImage.setVisibility(View.GONE);
            imgVCallAvatar.setVisibility(View.VISIBLE);


            lytButtons.setBackgroundResource(0);
            // In video mode this button shows a switch-camera icon. Its click handler ignores taps
            // while videoCall is true.
            btnLoudspeaker.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_switch_camera_white_24dp));
            btnSendMessage.setAlpha(1f);
            btnLoudspeaker.setAlpha(1f);
            btnMute.setAlpha(1f);

            // Starts video calls as muted, so the button is drawn at full alpha and the first tap
            // unmutes.
            this.muted = true;

            loadAvatar();
            try {
                //Init camera
                camera = Fotoapparat
                        .with(this)
                        .into(cameraView)
                        .lensPosition(Selectors.firstAvailable(LensPositionSelectors.front(), LensPositionSelectors.back()))
                        .cameraErrorCallback(new CameraErrorCallback() {
                            @Override
                            public void onError(CameraException e) {
                                showCameraError();
                            }
                        })
                        .build();
            } catch (Exception ex) {
                showCameraError();
            }
        }

        // Used only when the answer layout is shown, that is for a ringing incoming call.
        // Answering stops the ring and starts counting at once (delay 0). Because callConnected is
        // set, the 45 s timeout then does nothing.
        callBtnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lytAnswer.setVisibility(View.GONE);
                btnEndCall.setVisibility(View.VISIBLE);

                btnMute.setVisibility(View.VISIBLE);
                btnLoudspeaker.setVisibility(View.VISIBLE);
                // A height of 0 means nothing was saved, so the row keeps its current height.
                if (savedButtonsHeight != 0) {
                    lytButtons.getLayoutParams().height = savedButtonsHeight;
                }

                imgVCallAvatar.setVisibility(View.GONE);

                btnSendMessage.setAlpha(0.6f);
                btnLoudspeaker.setEnabled(true);
                btnMute.setEnabled(true);

                vibrator.cancel();
                stopRingtone();

                startDurationTimer(true);
            }
        });

        // Declining logs a missed call and closes the screen. The send-message button in the
        // answer layout behaves the same way.
        View.OnClickListener declineClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.cancel();
                stopRingtone();
                saveCallLog(true);
                finish();
            }
        };
        callBtnDecline.setOnClickListener(declineClickListener);
        callBtnSendMessage.setOnClickListener(declineClickListener);


        btnLoudspeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!videoCall) {
                    // Only toggles the button alpha between 0.6 and 1. Audio routing is not
                    // changed.
                    if (loudspeakerOn) {
                        btnLoudspeaker.setAlpha(0.6f);
                        loudspeakerOn = false;
                    } else {
                        btnLoudspeaker.setAlpha(1f);
                        loudspeakerOn = true;
                    }
                }
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (muted) {
                    btnMute.setAlpha(0.6f);
                    muted = false;
                } else {
                    btnMute.setAlpha(1f);
                    muted = true;
                }
            }
        });

        // A video call starts neither timer. callConnected therefore stays false, and the
        // proximity handler stays inactive for it.
        if (!videoCall)
            if (!scheduled)
                startDurationTimer(false);
            else scheduleMissedCallTimeout();
    }

    /**
     * Empty, so the system back action is swallowed. The screen closes only through end, decline,
     * send-message or the missed-call timeout.
     */
    @Override
    public void onBackPressed() {
        //Disable the back button
    }

    /**
     * Returns a value from min inclusive to max exclusive. The call (3000, 7001) computes
     * nextInt(4001) + 3000, a value in 3000 to 7000. max must be greater than min, or nextInt
     * throws.
     */
    public int randomBetween(int min, int max) {
        Random r = new Random();
        return r.nextInt(max - min) + min;
    }

    /**
     * Plays the default ringtone in a loop on the ring stream, and only when the ring volume is
     * above 0. Any failure is ignored. ringtonePlayer can then be non-null but not started.
     */
    public void playRingtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(this, notification);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(true);
                ringtonePlayer.prepare();
                ringtonePlayer.start();
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * ringtonePlayer is null if playRingtone was never called or failed early. The exception is
     * swallowed in that case. The player is released after it is stopped.
     */
    public void stopRingtone() {
        try {
            ringtonePlayer.stop();
        } catch (Exception e) {
            // Nothing
        } finally {
            if (ringtonePlayer != null) ringtonePlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so sensor events arrive only while the screen
        // is in the foreground.
        sensorManager.unregisterListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera only exists for video calls whose camera opened, so it is started and
        // stopped only then.
        if (this.videoCall && camera != null) {
            camera.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.videoCall && camera != null) {
            camera.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and stops a pending missed-call task from logging and
        // finishing after the screen is gone.
        if (durationTimer != null) durationTimer.cancel();
        if (missedCallTimer != null) missedCallTimer.cancel();
        // Restores whatever handler was saved in onCreate, including null when none was set.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Reacts only during a connected voice call. A reading of 0 means an object is near the
        // sensor, as when the phone is at the ear.
        if (callConnected && !videoCall) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

                float current = event.values[0];
                if (current == 0) {
                    // The overlay covers the screen while the phone is near, and the call view
                    // returns as soon as the reading is no longer 0.
                    overlayChiamata.setVisibility(View.VISIBLE);
                    chimataView.setVisibility(View.GONE);
                } else {
                    chimataView.setVisibility(View.VISIBLE);
                    overlayChiamata.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
