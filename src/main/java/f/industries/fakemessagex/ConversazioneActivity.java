/*
 * Runs the chat screen for one conversation: it loads the conversation's messages into a list
 * drawn by MessageAdapter. The user can add text, recorded audio, picked images, videos, audio
 * files and date labels with a chosen author, and each change is stored in MessageDatabase before
 * the conversation is handed back to the caller in onBackPressed. A new message is added by
 * appending to the shared messages list, calling refreshMessageList, then saveMessage, which sets
 * the database id that reply links and deletes use later. Recording is driven by touch events on
 * the send button, with Timer tasks that update the recording clock and the playback seek bar
 * through runOnUiThread. In fake mode a background scan collects the image and video messages for
 * ImageSliderActivity and is restarted after media changes.
 */
package f.industries.fakemessagex;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.analytics.Tracker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.Group.GroupLabel;
import f.industries.fakemessagex.Group.LabelGroup;
import f.industries.fakemessagex.Profile.ProfileActivity;
import f.industries.fakemessagex.Schedule.ScheduledEvent;
import f.industries.fakemessagex.Utils.AudioClip;
import f.industries.fakemessagex.Utils.AudioRecorder;
import f.industries.fakemessagex.Utils.ChatEmojiEditText;
import f.industries.fakemessagex.Utils.CommonUtils;
import f.industries.fakemessagex.Utils.FileUtils;
import f.industries.fakemessagex.Utils.MessageBinder;
import f.industries.fakemessagex.Utils.Pair;
import f.industries.fakemessagex.Utils.PhotoEditor.PhotoEditorActivity;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.adapter.GroupUsersAdapter;
import f.industries.fakemessagex.adapter.MessageAdapter;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.GroupDatabase;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;
import f.industries.fakemessagex.WhatsappManager.QuickContactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversazioneActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by them
     * and by the crop library's own codes, so two screens sharing a value would have their results
     * handled by the wrong branch.
     */
    public static int REQUEST_CONTACT_INFO = 333;
    public static int REQUEST_EDIT_MESSAGE = 222;
    public static int REQUEST_EDIT_BACKGROUND = 444;
    public static int REQUEST_PICK_IMAGE = 111;
    public static int REQUEST_PHOTO_EDIT = 112;
    public static int REQUEST_PICK_AUDIO = 113;
    /**
     * SharedPreferences keys for the chat settings toggled from the overflow menu; SHOW_DOTS_KEY
     * is also the extra name under which onItemClick passes the conversation to the image slider.
     */
    public static String SHOW_DOTS_KEY = "showDots";
    public static String ENABLE_AUDIO_KEY = "enableAudioRecording";
    public static String ENABLE_PHOTO_EDITOR_KEY = "enablePhotoEditor";

    FrameLayout emojiKeyboardContainer;
    EmojiPopup emojiPopup;
    /**
     * The text input; whether it is empty decides if the send button records audio or sends text,
     * and which icons the text watcher shows.
     */
    ChatEmojiEditText messageEditText;
    ImageView sendButton;
    ImageView emojiToggleButton;
    ImageView cameraIcon;
    ImageView attachIcon;
    ImageView friendSendButton;
    ImageButton scrollDownButton;
    ImageView backgroundImage;
    ImageView backArrow;
    /**
     * The add/block bar for unknown contacts, shown once a message of mine exists; otherwise
     * unknownUserFooter is shown under the list in its place.
     */
    RelativeLayout addBlockLayout;
    View unknownUserFooter;
    /**
     * reply-related layout elements
     */
    LinearLayout replyLayout;
    View replyColorView;
    EmojiTextView replyFriendName;
    EmojiTextView replyMessageText;
    ImageView cancelReplyButton;
    ImageView replyTypeIcon;
    ImageView replyPreviewImage;
    /**
     * Records clips to a file path and plays the clip of a given list position; its listener
     * starts and stops playbackTimer and updates the row through updateAudioProgress.
     */
    AudioRecorder audioRecorder;
    LinearLayout inputLayout;
    LinearLayout recordAudioLayout;
    ImageView micIcon;
    TextView recordingTimeText;
    LinearLayout slideToCancelLayout;
    LinearLayout toolbarLayout;
    //TOP BAR
    ImageView profileImage;
    EmojiTextView contactNameText;
    EmojiTextView lastSeenText;
    EmojiTextView lastSeenTimeText;
    /**
     * Group members keyed by member id; those sparse-array keys are the author ids stored on group
     * messages. It is loaded only for group conversations, so it stays null for one-to-one chats.
     */
    LabelGroup groupMembers;
    AnalyticsApplication app;
    Tracker tracker;
    /**
     * recording timer
     */
    private Timer recordTimer;
    /**
     * Ticks the seek bar every 100 ms while a clip plays; recordTimer ticks the recording clock
     * every second.
     */
    private Timer playbackTimer;
    /**
     * The message list view; row positions below messages.size() are messages, and the
     * unknown-user footer, when added, comes after the last one.
     */
    ListView messagesList;
    /**
     * The messages shown by messagesAdapter; every add, remove or edit changes this list first and
     * then calls refreshMessageList so the rows follow.
     */
    ArrayList<FakeMessage> messages;
    MessageAdapter messagesAdapter;
    /**
     * The active multi-selection mode, null when none; the send buttons finish it first, so a send
     * never happens with messages still selected. optionsMenu is that mode's menu.
     */
    ActionMode actionMode;
    Menu optionsMenu;
    /**
     * The scan currently running or last run; onItemClick opens the slider only once it has ended,
     * so the lists it hands over are complete.
     */
    Thread mediaThread;
    // The first scan thread, kept as the Runnable each restart wraps: a finished wrapper Thread
    // drops its target, so wrapping the last wrapper would run nothing.
    Thread mediaScan;
    /**
     * Ids of image and video messages in list order, and the same messages by id; both are
     * refilled by the media scan and handed to ImageSliderActivity.
     */
    ArrayList<Integer> imageMessageIds;
    HashMap<Integer, FakeMessage> imageMessagesById;
    /**
     * group chat participants (the ones on the contacts list)
     */
    ArrayList<Conversation> participants;
    /**
     * The open conversation; replaced by the edited copy that the contact editor returns, and sent
     * back to the caller on back.
     */
    Conversation conversation;
    /**
     * Position of this conversation in the caller's list, passed to child screens and returned
     * unchanged in onBackPressed so the caller can replace the right entry.
     */
    int conversationPosition;
    SharedPreferences prefs;
    ConversationDatabase conversationDatabase;
    /**
     * Message rows of all chats; saveMessage, updateMessageInDb and the delete methods each wrap
     * their writes in one transaction and show an error toast when it is null.
     */
    MessageDatabase chatDatabase;
    GroupDatabase groupRepository;
    LinearLayout messageContainer;
    Toolbar toolbar;
    /**
     * Mirrors ENABLE_AUDIO_KEY; when false the send button never starts a recording, and a release
     * is handled as a send of the typed text.
     */
    boolean audioEnabled = true;
    /**
     * The message the next new message will reply to; set by setReplyPreview and consumed once by
     * attachReplyTo.
     */
    private FakeMessage replyTarget = null;
    /**
     * stop the media fetching thread
     */
    public boolean mediaThreadStopRequested = false;
    /**
     * true while the record button is held down
     */
    private boolean recording = false;
    /**
     * X of the finger, in the send button's parent coordinates, where the slide-to-cancel fade
     * began; -1 means the fade has not started for this gesture.
     */
    private float swipeStartX = -1.0F;
    /**
     * the offset to cancel an audio recording
     */
    private float swipeThreshold = toPixels(80.0F);
    /**
     * the time when the recording started
     */
    private long recordStartTime = 0L;
    /**
     * recordElapsed is the time since the current recording started, refreshed on each timer tick;
     * recordPreviousElapsed is added to it to give recordTotalTime, which the duration label is
     * built from.
     */
    long recordElapsed = 0L;
    long recordPreviousElapsed = 0L;
    /**
     * the total time of the audio recording
     */
    long recordTotalTime = 0L;
    /**
     * for playback
     */
    private int playingPosition = 0;
    /**
     * Progress and seek-bar maximum of the clip being played; PlaybackTimerTask raises the
     * progress by one each tick until it reaches playbackMax, and a stop resets the progress to 0.
     */
    private int playbackProgress = 0;
    private int playbackMax = 0;

    /**
     * Rounds the value up to an int with a factor of 1, so toPixels(80.0F) is 80 and
     * toPixels(30.5F) is 31; unlike dpToPx it does not apply the display density.
     */
    public static int toPixels(float value) {
        return (int) Math.ceil(1.0F * value);
    }

    /**
     * When the image exceeds the request on either side, each side's ratio is rounded and the
     * smaller ratio is used as the sample size. For an image 3000 high and 4000 wide with an
     * 800x800 request, the height gives round(3.75)=4 and the width round(5.0)=5, so 4 is used; an
     * image within bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * the intent used to call the media picker
     *
     * @param context          context
     * @param pickTitle        the chooser title
     * @param includeDocuments if to keep the documents UI among the pickers
     * @param includeCamera    if to include intents to camera apps in the chooser intent
     * @param audioOnly        set to true to pick audio instead of images and videos
     * @return the created intent
     */
    public static Intent createPickerIntent(Context context, CharSequence pickTitle, boolean includeDocuments, boolean includeCamera, boolean audioOnly) {

        // Camera intents come first, and only when the app need not ask for camera permission, the
        // camera was requested and audio was not.
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        if (!CropImage.isExplicitCameraPermissionRequired(context) && includeCamera && !audioOnly) {
            allIntents.addAll(CropImage.getCameraIntents(context, packageManager));
        }
        // GET_CONTENT pickers are tried first; only when none resolve are ACTION_PICK pickers used
        // instead.
        List<Intent> docsIntents = getPickerIntents(packageManager, Intent.ACTION_GET_CONTENT,
                includeDocuments, audioOnly);
        if (docsIntents.size() == 0) {
            docsIntents = getPickerIntents(packageManager, Intent.ACTION_PICK, includeDocuments, audioOnly);
        }
        allIntents.addAll(docsIntents);

        // The last collected intent becomes the chooser's main target and the rest are offered as
        // initial intents, so each picker appears once; with no pickers at all an empty Intent is
        // the target.
        Intent target;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        Intent chooserIntent = Intent.createChooser(target, pickTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    /**
     * Gets the MIME type based on the given URI string.
     *
     * @param uriString
     *            URI string
     * @return MIME type string (null if unknown)
     */
    public static String getMimeType(String uriString) {
        // The type is looked up from the file extension alone, so the file's content is not
        // examined; for "photo.JPG" the lookup uses "jpg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(uriString));
    }

    /**
     * get the list of media pickers able to handle the action
     *
     * @param packageManager   package manager
     * @param action           the action to use for the intents
     * @param includeDocuments if to keep the documents UI in the list
     * @param audioOnly        if to look for audio pickers instead of image and video ones
     * @return a list with all the matching intents
     */
    public static List<Intent> getPickerIntents(PackageManager packageManager, String action, boolean includeDocuments, boolean audioOnly) {
        List<Intent> intentList = new ArrayList<>();

        // GET_CONTENT is built without data, while any other action is aimed at the external
        // images content URI.
        Intent intent = action == Intent.ACTION_GET_CONTENT
                ? new Intent(action)
                : new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The type decides which apps resolve: images and videos for the media picker, audio for
        // the audio picker.
        intent.setType(!audioOnly ? "image/*,video/*" : "audio/*");

        // Each resolving activity gets its own copy of the intent with an explicit component and
        // package, so the chooser launches that exact activity.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo res : listCam) {
            Intent finalIntent = new Intent(intent);
            finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            finalIntent.setPackage(res.activityInfo.packageName);
            intentList.add(finalIntent);
        }

        // The documents UI is dropped when not wanted; the loop breaks right after removing, since
        // going on with the for-each after a removal would throw ConcurrentModificationException.
        if (!includeDocuments) {
            for (Intent anIntentList : intentList) {
                if (anIntentList.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    intentList.remove(anIntentList);
                    break;
                }
            }
        }
        return intentList;
    }

    /**
     * Gets the extension of given URI string.
     *
     * @param uriString
     *            URI string.
     * @return Extension without the dot; "" if there is no extension.
     */
    public static String getExtension(String uriString) {
        // Takes the text after the last dot, lowercased, so "clip.MP4" gives "mp4"; a dot at index
        // 0 or no dot at all leaves the result empty.
        String extension = "";
        int i = uriString.lastIndexOf('.');
        if (i > 0) {
            extension = uriString.substring(i + 1).toLowerCase(Locale.getDefault());
        }
        return extension;
    }

    /**
     * animate the record button going bigger
     *
     * @param audioOnBack to switch back to the text input bar
     */
    private void animateRecordButton(final boolean audioOnBack) {
        // Scales the send button to twice its size around its center; fillAfter keeps it enlarged
        // until showTextInputBar runs the reverse scale.
        Animation zoomanim = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomanim.setFillAfter(true);
        zoomanim.setDuration(100);
        sendButton.startAnimation(zoomanim);

        // The text bar fades out over 60 ms; the two bars swap only if recording is still true
        // when the fade ends, so a release during the fade leaves the text bar in place.
        inputLayout.animate().setDuration(60L).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (recording) {
                    inputLayout.setVisibility(View.GONE);
                    recordAudioLayout.setVisibility(View.VISIBLE);
                    if (audioOnBack)
                        showTextInputBar();
                }
            }
        });

        // The mic starts fully visible and pulses only for a new recording, not when switching
        // back to the text bar.
        if (!audioOnBack) {
            micIcon.setAlpha(1f);
            pulseMicIcon(false);
        }
    }

    // fades the mic icon in and out while recording
    private void pulseMicIcon(final boolean visible) {
        // Each 600 ms fade starts the opposite fade when it ends, as long as recording is true;
        // clearing the flag ends the chain after the current fade.
        micIcon.animate().setDuration(600L).alpha(visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (recording)
                    pulseMicIcon(!visible);
            }
        });
    }

    /**
     * start recording an audio message
     */
    private void startRecording() {
        // The start time comes from the uptime clock that RecordingTimerTask and
        // stopAudioRecording subtract it from. The timer's first tick comes after one second, then
        // one every second.
        recordStartTime = SystemClock.uptimeMillis();
        recordTimer = new Timer();
        recordTimer.schedule(new RecordingTimerTask(), 1000, 1000);
        vibrateDevice();
        // The recorder is given a name built from the current date and time before it starts.
        if (audioRecorder != null) {
            String audioFileName = DateFormat.format("yyyy-MM-dd_hh.mm.ss", new Date()).toString();
            audioRecorder.setFilePath(audioFileName);
            audioRecorder.start();
        }
    }

    /**
     * stop the recorder and the recording timer
     *
     * @return true if the recording can be kept
     */
    private boolean stopRecordingTimer() {
        // The clip is kept only when the recorder stopped without failure and the clock label has
        // moved off "00:00", that is, when at least one timer tick ran; the label is then reset
        // for the next recording.
        boolean longEnough = false;
        boolean recorderResult = audioRecorder != null ? audioRecorder.stop() : false;
        if (recordTimer != null)
            recordTimer.cancel();
        if (!recordingTimeText.getText().toString().equals("00:00")) {
            recordingTimeText.setText("00:00");
            vibrateDevice();
            longEnough = recorderResult;
        }
        return longEnough;
    }

    /**
     * stop the recording of an audio message
     *
     * @param cancel true if the user cancelled the recording
     * @return null if there is no audio to be sent, the recorded clip otherwise
     */
    private AudioClip stopAudioRecording(boolean cancel) {
        boolean canKeep = stopRecordingTimer();
        AudioClip audioClip;
        // recordStartTime comes from uptimeMillis, so the length is measured on the same clock.
        long lengthInMillis = SystemClock.uptimeMillis() - recordStartTime;
        // A clip is sent only when it lasted at least 700 ms, was not cancelled and was kept by
        // stopRecordingTimer; otherwise its file is deleted and null returned. The duration comes
        // from recordTotalTime, the value of the last tick: 65300 ms gives 1 minute and 65-60=5
        // seconds, "01:05", and whole hours are subtracted out, so 3700000 ms gives "01:40".
        if (lengthInMillis >= 700L && !cancel && canKeep) {
            String formatted = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(recordTotalTime) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(recordTotalTime)),
                    TimeUnit.MILLISECONDS.toSeconds(recordTotalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recordTotalTime))
            );
            //send recording
            audioClip = new AudioClip();
            audioClip.path = audioRecorder.getFilePath();
            audioClip.duration = formatted;
        } else {
            //cancel file
            File f = new File(audioRecorder.getFilePath());
            if (f.exists()) {
                f.delete();
            }
            audioClip = null;
        }
        return audioClip;
    }

    /**
     * vibrate on a record audio action, failures are ignored
     */
    private void vibrateDevice() {
        try {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // A 200 ms pulse marks the start and the end of a recording; a missing service or any
            // failure only prints the trace.
            v.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * animate in the text input editor so that you can type in
     */
    private void showTextInputBar() {
        // Restores the text bar and hides the record bar at once, then fades the text bar back in
        // and shrinks the send button from 2x to 1x, undoing animateRecordButton.
        inputLayout.setVisibility(View.VISIBLE);
        recordAudioLayout.setVisibility(View.GONE);
        inputLayout.animate().setDuration(60L).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        Animation zoomanim = new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomanim.setFillAfter(true);
        zoomanim.setDuration(100);
        sendButton.startAnimation(zoomanim);
    }

    /**
     * convert a value in dp to a px value
     *
     * @param dp the value in dp unit
     * @return the equivalent value in px units
     */
    public float dpToPx(int dp) {
        // Scales by the display density, so 4 dp on a density of 2.0 gives 8.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * the intent used to call the image and video picker
     *
     * @param context the activity context
     * @return the created intent
     */
    public Intent createImageIntent(Context context) {
        // Image and video pickers plus camera apps, without the documents UI.
        return createPickerIntent(
                getApplicationContext(),
                getString(R.string.pick_image_intent_chooser_title),
                false,
                true,
                false);
    }

    /**
     * Reads the whole stream into memory and decodes it twice: first only the bounds, to get the
     * sample size, then the pixels with that size. Returns null if reading or decoding throws.
     */
    public Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            byte[] data = new byte[0];
            byte[] buf = new byte[1024];
            int bytesRead, bytesBuffered = 0;
            while ((bytesRead = inputStream.read(buf)) > -1) {
                if (bytesRead == 0) continue;
                // When a read would overflow the buffer, it grows to twice the size needed, so a
                // first 1024-byte read gives a 2048-byte array and copies stay few; only the first
                // bytesBuffered bytes are valid.
                if (bytesBuffered + bytesRead > data.length) {
                    byte[] temp = new byte[(bytesBuffered + bytesRead) * 2];
                    System.arraycopy(data, 0, temp, 0, bytesBuffered);
                    data = temp;
                }
                System.arraycopy(buf, 0, data, bytesBuffered, bytesRead);
                bytesBuffered += bytesRead;
            }
            // data now contains complete image
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeByteArray fills outWidth and outHeight without
            // building the bitmap, which is all calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, bytesBuffered, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inPurgeable = true;
            options.inInputShareable = true;

            // decode again with inSampleSize
            options.inJustDecodeBounds = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeByteArray(data, 0, bytesBuffered, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * save a new image from an original user image
     *
     * @param sourceImageUri the new source image Uri
     * @param fullSize       true to decode the full image, false to sample it down to 800x800
     * @return the path to new saved image, "" on failure
     */
    public String saveImageFromUri(Uri sourceImageUri, boolean fullSize) {
        // Returns the path of a new JPEG in the app's images directory, or "" when opening,
        // reading or writing throws an IOException.
        String newImagePath = "";
        try {
            try {
                // A garbage collection is asked for before decoding, to free memory ahead of the
                // large bitmap.
                System.gc();
            } catch (Exception ignored) {
            }
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            InputStream source = getContentResolver().openInputStream(sourceImageUri);
            // Picked message images are sampled toward 800x800, while cropped backgrounds are
            // decoded at full size.
            Bitmap newImage = !fullSize ? decodeSampledBitmap(source, 800, 800) :
                    BitmapFactory.decodeStream(source);
            source.close();

            // Rotates by the angle getOrientation reports for the source; 0 or less leaves the
            // bitmap as decoded.
            int rotateImage = ConversazioneInfoActivity.getOrientation(getApplicationContext(), sourceImageUri);
            if (rotateImage > 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotateImage);
                newImage = Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), rotateMatrix, true);
            }
            // A new file name each time, so no other image is overwritten; the data is JPEG at
            // quality 80 even though the name ends in ".png".
            newImagePath = File.createTempFile("img_", ".png", CommonUtils.getImagesDir(ConversazioneActivity.this)).getAbsolutePath();
            FileOutputStream srcLocation = new FileOutputStream(newImagePath);
            newImage.compress(Bitmap.CompressFormat.JPEG, 80, srcLocation);
            srcLocation.close();
        } catch (IOException e) {
            e.printStackTrace();
            newImagePath = "";
        }
        return newImagePath;
    }

    /**
     * Drops the pending reply, hides its preview and gives the input box its normal rounded
     * background back, the reverse of setReplyPreview.
     */
    public void clearReplyTarget() {
        replyTarget = null;
        replyLayout.setVisibility(View.GONE);
        messageContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.messaggio_bianco_tondo));
    }

    public void addScheduledMessage(ScheduledEvent event) {
        // Read status 2 and author id 1 are the same values the friend branch of addMessageOfType
        // uses.
        FakeMessage message = new FakeMessage(FakeMessage.MessageType.TEXT);
        message.setReadStatus(2);
        message.setText(event.message);
        message.setAuthorId(1);
        // It is appended and shown before saving; saveMessage then sets the database id on the
        // same object already in the list.
        messages.add(message);
        refreshMessageList();
        saveMessage(message);
    }

    /**
     * The message stores the target's id as its replyToId and the target itself as its parent; the
     * pending reply is then cleared, so it is used only once.
     */
    public void attachReplyTo(FakeMessage message) {
        if (replyTarget != null) {
            message.setReplyToId(replyTarget.getId());
            message.setParent(replyTarget);
            clearReplyTarget();
        }
    }

    /**
     * Deletes all given rows in one transaction and, for each, clears the database reply links
     * that point to it, matching clearReplyReferences in memory. Without a database only an error
     * toast is shown.
     */
    public void deleteMessagesFromDatabase(ArrayList<FakeMessage> messages) {
        if (chatDatabase == null) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }

        chatDatabase.getWritableDatabase().beginTransaction();

        for (FakeMessage msg : messages) {//delete all the msgs
            chatDatabase.deleteMessage(msg.getId());
            chatDatabase.clearReplyTo(msg.getId());
        }

        chatDatabase.getWritableDatabase().setTransactionSuccessful();
        chatDatabase.getWritableDatabase().endTransaction();
    }

    /**
     * author becomes the author id: 0 is me, 1 is the friend, and in groups it is the member key.
     */
    private void addAudioMessage(int author, AudioClip clip) {
        // The clip's duration is stored as the message text; the pending reply is attached and the
        // editor is cleared after saving.
        FakeMessage audioMessage = new FakeMessage(FakeMessage.MessageType.AUDIO);
        audioMessage.setReadStatus(2);
        audioMessage.setText(clip.duration);
        audioMessage.setAuthorId(author);
        attachReplyTo(audioMessage);
        audioMessage.type = FakeMessage.MessageType.AUDIO;
        audioMessage.setMediaPath(clip.path);
        messages.add(audioMessage);
        refreshMessageList();
        saveMessage(audioMessage);

        messageEditText.setText("");
    }

    /**
     * add a media message, asking for its author when needed
     *
     * @param path the media file path
     * @param text the text shown with the media (its duration for videos and audios)
     * @param type the message type
     */
    private void addMessageOfType(final String path, final String text, final FakeMessage.MessageType type) {
        // In groups the author is picked from the members. A group of flag 1 with no members has
        // nobody to pick, so a warning offers the member editor and the picked media file is
        // deleted.
        if (conversation.isGroup()) {
            if (groupMembers.items.size() == 0 && conversation.getGroupFlag() == 1) {
                new MaterialStyledDialog.Builder(this)
                        .setIcon(R.drawable.icona_launcher)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.no_members))
                        .setPositive(getString(R.string.add_group_user), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                openContactInfo();
                            }
                        })
                        .build()
                        .show();
                CommonUtils.deleteMediaFile(path, type);
            } else {
                // The dialog lists the group members; the chosen row becomes the author of the new
                // media message.
                AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
                listDialog.setTitle(R.string.who);
                listDialog.setAdapter(new GroupUsersAdapter(
                        getApplicationContext(),
                        groupMembers.items,
                        getSupportFragmentManager(),
                        false,
                        true,
                        this,
                        app,
                        conversation.getGroupFlag(),
                        participants, prefs), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index is mapped to the member key of the sparse array, and that
                        // key is stored as the author id.
                        int memberKey = groupMembers.items.keyAt(which);
                        FakeMessage message = new FakeMessage(type);
                        message.setText(text);
                        message.setMediaPath(path);
                        message.setAuthorId(memberKey);
                        message.setReadStatus(2);
                        attachReplyTo(message);
                        messages.add(message);
                        refreshMessageList();
                        saveMessage(message);
                        // The scan is restarted so the new image or video is in the slider lists.
                        restartMediaThread();
                        dialog.dismiss();
                    }
                });
                listDialog.show();
            }
        } else {
            // The dialog's negative button means the friend (author id 1) and its positive button
            // means me (author id 0); any other button adds nothing.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE: {
                            //FRIEND
                            FakeMessage message = new FakeMessage(type);
                            message.setText(text);
                            message.setMediaPath(path);
                            message.setAuthorId(1);
                            message.setReadStatus(2);
                            attachReplyTo(message);
                            messages.add(message);
                            refreshMessageList();
                            saveMessage(message);
                            restartMediaThread();
                            break;
                        }
                        case DialogInterface.BUTTON_POSITIVE: {
                            //ME
                            FakeMessage message = new FakeMessage(type);
                            message.setText(text);
                            message.setMediaPath(path);
                            message.setAuthorId(0);
                            message.setReadStatus(2);
                            attachReplyTo(message);
                            messages.add(message);
                            refreshMessageList();
                            saveMessage(message);
                            restartMediaThread();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            // Outside fake mode the user chooses the author; in fake mode the message is always
            // mine (author id 0).
            if (!app.fakeMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The author dialog cannot be cancelled, so one of the two authors must be picked
                // and the media is added either way.
                builder.setCancelable(false);
                builder.setMessage(R.string.author).setPositiveButton(R.string.me, listener)
                        .setNegativeButton(R.string.my_friend, listener).show();
            } else {
                FakeMessage message = new FakeMessage(type);
                message.setText(text);
                message.setMediaPath(path);
                message.setAuthorId(0);
                message.setReadStatus(2);
                attachReplyTo(message);
                messages.add(message);
                refreshMessageList();
                saveMessage(message);
                restartMediaThread();
            }
        }
    }

    /**
     * Opens the call screen with the conversation and whether it is a video call.
     */
    public void startCallActivity(boolean videoCall) {
        Intent intent = new Intent(this, ChiamataActivity.class);
        intent.putExtra("con", conversation);
        intent.putExtra("videocall", videoCall);
        startActivity(intent);
    }

    /**
     * Audio sends carry a fresh AudioClip with no fields set here, so the audio message gets no
     * path or duration from this call; text sends pass null.
     */
    public void onSendRequested(boolean authorIsMe, boolean audioSend) {
        if (audioSend) {
            sendMessage(authorIsMe, audioSend, new AudioClip());
        } else {
            sendMessage(authorIsMe, false, null);
        }
    }

    /**
     * Routes a send to addAudioMessage or sendTextMessage with an author id: me is 0 and the
     * friend is 1, while a friend-side send in a group asks which member wrote it and uses that
     * member's key. At 100 messages or more a warning is shown first, once per conversation,
     * remembered under "tmms" plus the conversation id.
     */
    public void sendMessage(boolean authorIsMe, final boolean audioSend, final AudioClip audioClip) {
        if (messages.size() >= 100 && !prefs.getBoolean("tmms" + conversation.conversationId, false)) {
            prefs.edit().putBoolean("tmms" + conversation.conversationId, true).apply();

            new MaterialStyledDialog.Builder(this)
                    .setIcon(R.drawable.icona_launcher)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.too_much_msgs))
                    .build().show();
        }

        // Only the friend side of a group needs a member picked.
        if (conversation.isGroup() && !authorIsMe) {//if group chat, pick the author among the group members
            // With no members there is nobody to attribute the message to, so a warning offers the
            // member editor and nothing is sent.
            if (groupMembers.items.size() == 0) {
                new MaterialStyledDialog.Builder(this)
                        .setIcon(R.drawable.icona_launcher)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.no_members))
                        .setPositive(getString(R.string.add_group_user), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                openContactInfo();
                            }
                        })
                        .build()
                        .show();
                return;
            }
            AlertDialog.Builder listDialog = new AlertDialog.Builder(ConversazioneActivity.this);
            listDialog.setTitle(R.string.who);
            listDialog.setAdapter(new GroupUsersAdapter(
                    getApplicationContext(),
                    groupMembers.items,
                    getSupportFragmentManager(),
                    false,
                    false,
                    ConversazioneActivity.this,
                    null,
                    conversation.getGroupFlag(),
                    participants, prefs), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row index is mapped to the member key, which becomes the author id.
                    int memberKey = groupMembers.items.keyAt(which);
                    if (audioSend) {
                        addAudioMessage(memberKey, audioClip);
                    } else {
                        sendTextMessage(memberKey);
                    }
                    dialog.dismiss();
                }
            });
            listDialog.show();
        } else if (authorIsMe && audioSend) {
            addAudioMessage(0, audioClip);
        } else if (authorIsMe && !audioSend) {
            sendTextMessage(0);
        } else if (!authorIsMe && audioSend) {
            addAudioMessage(1, audioClip);
        } else {
            sendTextMessage(1);
        }
    }

    /**
     * Audio pickers, documents UI included, without camera apps.
     */
    public Intent createAudioIntent(Context context) {
        return createPickerIntent(
                getApplicationContext(),
                getString(R.string.pick_image_intent_chooser_title),
                true,
                false,
                true);
    }

    /**
     * update the UI to fit the current contact name
     */
    public void updateContactName() {
        contactNameText.setText(conversation.getFriendName());
    }

    public void toggleAudioPlayback(int position) {
        FakeMessage audioMessage = messagesAdapter.getMessage(position);
        if (audioMessage != null) {
            // Plays or stops the clip at the message's mediaPath for the given list position.
            audioRecorder.togglePlayback(position, audioMessage.getMediaPath());
        }
    }

    /**
     * Stores the message as the pending reply, widens the input box background and fills the reply
     * preview views from it; the next message added consumes it through attachReplyTo.
     */
    public void setReplyPreview(FakeMessage message) {
        replyTarget = message;
        messageContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.messaggio_bianco_tondo_esteso));
        MessageBinder.bindReplyPreview(message, conversation, groupMembers, this, null, messagesAdapter.avatarPath, null,
                replyLayout, replyColorView, replyFriendName, replyMessageText, replyTypeIcon, replyPreviewImage);
    }

    /**
     * restart the media thread
     */
    public void restartMediaThread() {
        // Only fake mode uses the scan. The stop flag makes a running scan leave its loop, join
        // waits for it to end, and a new Thread around mediaScan runs the scan from the start; the
        // scan clears the flag as its first step, so a flag left raised does not stop the new run.
        // Failures such as an interrupted join are only logged.
        if (app.fakeMode) {
            try {
                mediaThreadStopRequested = true;
                mediaThread.join();
                mediaThread = new Thread(mediaScan);
                mediaThread.start();
            } catch (Exception ignored) {
                Log.d("mediaThread", "Crash log");
            }
        }
    }

    /**
     * send the typed text, or ask for the author of an empty audio message when there is no text
     */
    public void sendTextMessage(int sender) {
        // At 90 messages or more a warning is shown once for the whole app, remembered under a
        // single preference key, unlike the per-chat warning in sendMessage.
        if (messages.size() >= 90 && !prefs.getBoolean("too_much_msgs", false)) {
            prefs.edit().putBoolean("too_much_msgs", true).apply();
            new MaterialStyledDialog.Builder(this)
                    .setIcon(R.drawable.icona_launcher)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.too_much_msgs))
                    .build().show();
        }
        if (messageEditText.getText().toString().length() > 0) {
            FakeMessage newMessage = new FakeMessage(FakeMessage.MessageType.TEXT);
            // Read status is 1 in fake mode and 2 otherwise.
            newMessage.setReadStatus(app.fakeMode ? 1 : 2);
            newMessage.setText(messageEditText.getText().toString());
            newMessage.setAuthorId(sender);
            attachReplyTo(newMessage);
            messages.add(newMessage);
            refreshMessageList();
            saveMessage(newMessage);
            messageEditText.setText("");
        } else {
            // With an empty editor the send becomes an audio send without a clip; outside fake
            // mode the user picks its author, in fake mode it is mine.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //ME
                            onSendRequested(true, true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //FRIEND
                            onSendRequested(false, true);
                            break;
                    }
                }
            };
            if (!app.fakeMode) {
                new AlertDialog.Builder(ConversazioneActivity.this).setMessage(R.string.author)
                        .setPositiveButton(R.string.me, listener)
                        .setNegativeButton(R.string.my_friend, listener).show();
            } else {
                onSendRequested(true, true);
            }
        }
    }

    /**
     * save the current fake message to the database
     *
     * @param newMessage the message to be saved
     */
    public void saveMessage(FakeMessage newMessage) {
        // Without a database only an error toast is shown and the message keeps its old id.
        if (chatDatabase == null) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The insert runs in a transaction marked successful and ended right after.
        chatDatabase.getWritableDatabase().beginTransaction();

        // The database row id becomes the message's id. Reply links and
        // deletes all use that id later.
        int id = (int) chatDatabase.insertMessage(conversation.conversationId, newMessage);
        newMessage.setId(id);

        chatDatabase.getWritableDatabase().setTransactionSuccessful();
        chatDatabase.getWritableDatabase().endTransaction();
    }

    public void doNothing() {
    }

    /**
     * A replyToId of 0 means no reply, so clearing it and the parent turns the replies to a
     * deleted message into plain messages.
     */
    public void clearReplyReferences(int messageId) {
        for (FakeMessage msg : messages) {
            // Messages whose replyToId equals the removed id were replies to it, so they drop the
            // link.
            if (msg.getReplyToId() == messageId) {//it was on reply mode, remove the reply
                msg.setReplyToId(0);
                msg.setParent(null);
            }
        }
    }

    /**
     * Messages that reply to the edited message get the new object as parent, so their previews
     * show the edited content.
     */
    public void updateReplyReferences(FakeMessage updatedMessage) {
        for (FakeMessage msg : messages) {
            if (msg.getReplyToId() == updatedMessage.getId()) {//it replies to the updated message, refresh it
                msg.setParent(updatedMessage);
            }
        }
    }

    /**
     * update the last seen line of the toolbar
     */
    public void updateLastSeen() {

        //member list for group chats
        if (conversation.isGroup()) {
            // The group subtitle lists member names plus "you", sorted ignoring case and joined
            // with ", ". Because "you" is always added the list is never empty, so cutting the
            // last two characters removes only the trailing separator: Zoe, anna and You become
            // "anna, You, Zoe".
            ArrayList<String> lastSeenList = new ArrayList<>();
            // Groups of flag 1 keep names in the member labels; other groups take names from the
            // participant chats.
            if (conversation.getGroupFlag() == 1) {
                for (int i = 0; i < groupMembers.items.size(); i++) {
                    int key = groupMembers.items.keyAt(i);
                    // get the object by the key.
                    GroupLabel member = groupMembers.items.get(key);
                    lastSeenList.add(member.name);
                }
            } else {
                // Maps each one-to-one chat id to its friend name; group chats among the
                // participants are skipped.
                HashMap<Integer, String> namesById = new HashMap<>();
                for (Conversation conv : participants) {
                    if (conv.isGroup()) continue;
                    namesById.put(conv.conversationId, conv.getFriendName());
                }
                for (int i = 0; i < groupMembers.items.size(); i++) {
                    int key = groupMembers.items.keyAt(i);
                    // get the object by the key.
                    GroupLabel member = groupMembers.items.get(key);
                    // In type-2 groups a member is only listed if a contact chat exists whose id
                    // equals the member's conversationId.
                    if (namesById.containsKey(member.conversationId))//exists a chat with that person, let it on the list
                        lastSeenList.add(namesById.get(member.conversationId));
                }
            }
            lastSeenList.add(getResources().getString(R.string.you));
            Collections.sort(lastSeenList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.toLowerCase().compareTo(rhs.toLowerCase());
                }
            });
            String text = "";
            for (String s : lastSeenList) text += s + ", ";
            text = text.substring(0, text.length() - 2);
            lastSeenText.setText(text);
            lastSeenTimeText.setVisibility(View.GONE);
        } else {
            // One-to-one chats show either a plain status text or a "last seen" label followed by
            // a time that slides into place.
            final RelativeLayout layoutLastSeen = (RelativeLayout) findViewById(R.id.lytAccesso);
            // Without a time, the container wraps its content, only the status line is shown, and
            // any earlier slide is undone with zero-length animations.
            if (!conversation.isLastSeenTime()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutLastSeen.setLayoutParams(params);

                lastSeenText.setVisibility(View.VISIBLE);
                lastSeenTimeText.setVisibility(View.GONE);
                lastSeenText.setText(conversation.getLastSeenText(this));
                lastSeenText.animate().setDuration(0L).translationX(0).start();
                lastSeenTimeText.animate().setDuration(0L).translationX(0).start();
                lastSeenTimeText.invalidate();
            } else {
                // With a time, the label and the time show side by side; one second later both
                // slide left over one second by the label's width plus 4 dp, so the time takes the
                // label's place. When the slide starts, the container width is set to
                // txtAccesso_max_dimen.
                lastSeenTimeText.setVisibility(View.VISIBLE);
                lastSeenTimeText.setText(conversation.getLastSeenText(this));

                lastSeenText.setText(getString(R.string.last_seen_only));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int animateAmount = lastSeenText.getWidth() + (int) dpToPx(4);
                                int animTime = 1000;
                                lastSeenTimeText.animate().setDuration(animTime)
                                        .translationX(-animateAmount)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                                        getResources().getDimensionPixelSize(R.dimen.txtAccesso_max_dimen),
                                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                                );
                                                layoutLastSeen.setLayoutParams(param);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        }).start();
                                lastSeenText.animate().setDuration(animTime)
                                        .translationX(-animateAmount)
                                        .start();

                                // While the slide runs, a worker asks the time view to lay out
                                // again every 100 ms on the UI thread; the loop ends once the
                                // view's Animation reports it has ended or any exception is
                                // thrown.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            while (lastSeenTimeText.getAnimation().hasEnded() == false) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lastSeenTimeText.forceLayout();
                                                        lastSeenTimeText.requestLayout();
                                                    }
                                                });
                                                try {
                                                    Thread.sleep(100);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }.start();
                            }
                        });
                    }
                }, 1000);
            }
            // When no time is shown and the status equals the hide-last-seen text, both status
            // views are hidden.
            if (!conversation.isLastSeenTime() && conversation.getLastSeenText(this).equals(getResources().getText(R.string.hide_last_seen))) {
                lastSeenText.setVisibility(View.GONE);
                lastSeenTimeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes one row and clears the database reply links to it in one transaction; without a
     * database only an error toast is shown.
     */
    public void deleteMessageById(int id) {
        if (chatDatabase == null) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }

        chatDatabase.getWritableDatabase().beginTransaction();
        chatDatabase.deleteMessage(id);
        chatDatabase.clearReplyTo(id);
        chatDatabase.getWritableDatabase().setTransactionSuccessful();
        chatDatabase.getWritableDatabase().endTransaction();
    }

    public void deleteMessage(FakeMessage message) {
        deleteMessageById(message.getId());
    }

    /**
     * Shows the contact picture cropped to a circle: the default avatar when no path is set, the
     * file when it exists, and the avatar with a warning toast when the path points to nothing.
     */
    public void loadProfileImage() {
        if (conversation.getUserPictureUrl() == null || conversation.getUserPictureUrl().isEmpty()) {//if image doesn't exist, put the placeholder image
            Glide
                    .with(ConversazioneActivity.this)
                    .load(R.drawable.avatar)
                    .bitmapTransform(new Transformation[]{new CircleTransform(ConversazioneActivity.this)})
                    .into(profileImage);
            return;
        }
        File f = new File(conversation.getUserPictureUrl());
        if (f.exists() && f.isFile()) {
            Glide
                    .with(ConversazioneActivity.this)
                    .load(conversation.getUserPictureUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .bitmapTransform(new Transformation[]{new CircleTransform(ConversazioneActivity.this)}).into(profileImage);
        } else {
            Toast.makeText(this, "Profile image not found, retry! :(", Toast.LENGTH_LONG).show();
            Glide.with(ConversazioneActivity.this)
                    .load(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .bitmapTransform(new Transformation[]{new CircleTransform(ConversazioneActivity.this)}).into(profileImage);

        }
    }

    /**
     * Opens the crop library's image chooser; its result comes back under the library's chooser
     * request code, and onActivityResult then starts the crop for the background.
     */
    public void startCropImage(int requestCode) {
        CropImage.startPickImageActivity(this);
    }

    /**
     * Writes the message's editable fields back to its row by id in one transaction; the time is
     * stored as the text of getFormattedTime(true).
     */
    public void updateMessageInDb(FakeMessage newMessage) {
        if (chatDatabase == null) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        chatDatabase.getWritableDatabase().beginTransaction();
        chatDatabase.updateMessage(newMessage.getId(), conversation.conversationId, newMessage.getText(), newMessage.getFormattedTime(true),
                newMessage.getAuthorId(), newMessage.getReadStatus(), newMessage.isStarred(), newMessage.getReplyToId());
        chatDatabase.getWritableDatabase().setTransactionSuccessful();
        chatDatabase.getWritableDatabase().endTransaction();
    }

    /**
     * With no background path the current image stays; a missing file also leaves it, and errors
     * are only logged.
     */
    public void loadBackgroundImage() {
        if (conversation.getBackgroundImageUrl() == null || conversation.getBackgroundImageUrl().isEmpty()) {
            return;
        }
        try {
            File imgFile = new File(conversation.getBackgroundImageUrl());
            if (imgFile.exists()) {
                Glide
                        .with(ConversazioneActivity.this)
                        .load(imgFile)
                        .into(backgroundImage);
            }
        } catch (Exception err) {
            Log.d("BG", "Err: " + err.getMessage());
        }
    }

    /**
     * The result comes back to onActivityResult under the given request code.
     */
    public void startImagePicker(int requestCode) {
        startActivityForResult(createImageIntent(this), requestCode);
    }

    /**
     * Opens the editor for the contact or group; the edited conversation comes back under
     * REQUEST_CONTACT_INFO.
     */
    public void openContactInfo() {
        Intent intent = new Intent(this, ConversazioneInfoActivity.class);
        intent.putExtra("con", conversation);
        intent.putExtra("con_pos", conversationPosition);
        startActivityForResult(intent, REQUEST_CONTACT_INFO);
    }

    public void startAudioPicker(int requestCode) {
        startActivityForResult(createAudioIntent(this), requestCode);
    }

    /**
     * Opens the profile screen, answered under REQUEST_CONTACT_INFO as well. For groups of flag 2
     * it also sends the contact chat ids of all members, in member order.
     */
    public void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("con", conversation);
        intent.putExtra("con_pos", conversationPosition);
        if (conversation.getGroupFlag() == 2) {
            ArrayList<Integer> contactIds = new ArrayList<Integer>();
            for (int i = 0; i < groupMembers.items.size(); i++) {
                contactIds.add(groupMembers.items.valueAt(i).conversationId);
            }
            intent.putExtra("gconvList", contactIds);
        }
        startActivityForResult(intent, REQUEST_CONTACT_INFO);
    }

    /**
     * Writes the whole conversation through updateConversation; without a database only an error
     * toast is shown.
     */
    public void saveConversationState() {
        if (conversationDatabase != null) {
            conversationDatabase.updateConversation(conversation);
        } else {
            Toast.makeText(ConversazioneActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For unknown contacts the bar is checked on a worker thread: one message of mine (author id
     * 0) shows the add/block bar, and otherwise the unknown-user footer stays. The footer is
     * removed before it is added, so it is never added twice.
     */
    public void refreshMessageList() {
        // The adapter is told first, so rows update even for known contacts, where the footer
        // check below is skipped.
        messagesAdapter.notifyDataSetChanged();
        if (conversation.isUnknown()) {
            // The worker reads a copy, so the UI thread may change the list meanwhile.
            final ArrayList<FakeMessage> shownMessages = new ArrayList<>(messages);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean hasOwnMessage = false;
                        for (FakeMessage message : shownMessages) {
                            if (message.getAuthorId() == 0) {
                                hasOwnMessage = true;
                                break;
                            }
                        }
                        if (hasOwnMessage) {//a message of mine exists: show the add/block bar instead of the footer
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messagesList.removeFooterView(unknownUserFooter);
                                    addBlockLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messagesList.removeFooterView(unknownUserFooter);
                                messagesList.addFooterView(unknownUserFooter);
                                addBlockLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    }

    /**
     * Saves the whole window as a JPEG at quality 100 under FakeConversationExported on external
     * storage, named by the current date and time, then opens it in a viewer; any failure only
     * prints the trace.
     */
    public void takeScreenshot() {
        String fileTime = DateFormat.format("yyyy-MM-dd_hh.mm.ss", new Date()).toString();
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/FakeConversationExported/" + fileTime + ".jpg";
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is enabled just long enough to copy the rendered window into a new
            // bitmap.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File dir = new File(Environment.getExternalStorageDirectory(), "FakeConversationExported");
            if (!dir.exists()) dir.mkdirs(); //check if dir exists, else create them
            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, "Screenshot: " + mPath, Toast.LENGTH_LONG).show();
            // open the saved image
            openImageFile(imageFile);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the file to any app that views images.
     */
    private void openImageFile(File f) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(f);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * Exports the text messages as lines such as "[14:05] Anna: hello", with the device's 12- or
     * 24-hour setting deciding the time format and "me" used for author 0, then saves them as a
     * .txt file and opens it.
     */
    public void exportChatAsText() {
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        String me = getString(R.string.me);
        //build map if group chat
        HashMap<Integer, String> namesById = new HashMap<>();
        // For groups of flag 2 the sender names come from the members' contact chats, found
        // through this map.
        if (conversation.getGroupFlag() == 2) {
            for (Conversation conv : participants) {
                if (conv.isGroup()) continue;
                namesById.put(conv.conversationId, conv.getFriendName());
            }
        }
        StringBuilder buf = new StringBuilder();
        for (FakeMessage msg : messages) {
            // Media messages (mediaPath set), audio and date labels (author id -1) are left out of
            // the text export.
            if (msg.getMediaPath() != null || msg.isAudio() || msg.getAuthorId() == -1)
                continue;
            String sender;
            if (msg.getAuthorId() > 0) {
                if (!conversation.isGroup()) { //the contact name
                    sender = conversation.getFriendName();
                } else {//group chat - find sender name
                    // In type-1 groups the member's own name is used. In type-2 groups the name
                    // comes from the contact chat that matches the member's conversationId.
                    if (conversation.getGroupFlag() == 1)
                        sender = groupMembers.getById(msg.getAuthorId()).name;
                    else sender = namesById.get(groupMembers.getById(msg.getAuthorId()).conversationId);
                }
            } else sender = me;

            buf.append("[" + msg.getFormattedTime(is24HourFormat) + "] " + sender + ": " + msg.getText() + "\n");
        }

        // Written next to screenshots in FakeConversationExported and named by date and time; any
        // failure only prints the trace.
        String fileTime = DateFormat.format("yyyy-MM-dd_hh.mm.ss", new Date()).toString();
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/FakeConversationExported/" + fileTime + ".txt";
            File dir = new File(Environment.getExternalStorageDirectory(), "FakeConversationExported");
            if (!dir.exists()) dir.mkdirs(); //check if dir exists, else create them
            File file = new File(mPath);
            file.createNewFile();

            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(buf.toString());

            myOutWriter.close();

            fOut.close();
            openTextFile(file);
            Toast.makeText(this, "Txt: " + mPath, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openTextFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "text/plain");
        startActivity(intent);
    }

    /**
     * Shows MainActivity's warning for the storage permission.
     */
    void requestReadStoragePermission() {
        MainActivity.showPermissionWarning(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Shows MainActivity's warning for the microphone permission.
     */
    void requestRecordAudioPermission() {
        MainActivity.showPermissionWarning(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Handles contact edits, then message edits, then one chain for crop, image, photo editor and
     * audio results; results other than RESULT_OK are ignored, except for the crop error, which is
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT_INFO && resultCode == RESULT_OK) {
            //fetch new data and update stuff
            Conversation updatedConversation = (Conversation) data.getSerializableExtra("con");
            // Members removed in the info screen come back in app.removedUserIds. Their messages are
            // dropped, and the author is reset to -1 if it was one of them.
            if (conversation.isGroup()) {//if the previous conversation was a group chat, clear the removed members
                if (app.removedUserIds.size() > 0) {
                    for (int id : app.removedUserIds) {
                        messagesAdapter.removeByType(id);
                        if (updatedConversation.getCreatorId() == id)
                            updatedConversation.setCreatorId(-1);//-1 if message user was deleted
                    }
                    app.removedUserIds.clear();
                }
                // Members are reloaded from the database so the adapter draws the edited group.
                groupMembers = groupRepository.getConversationGroup(conversation.conversationId);
                messagesAdapter.group = groupMembers;
                refreshMessageList();
            }
            // For one-to-one chats both status views are hidden when there is neither a time nor
            // any status text, and shown otherwise; updateLastSeen then fills them.
            if (!updatedConversation.isGroup()) {//if not group
                if (!updatedConversation.isLastSeenTime() && updatedConversation.getLastSeenText(this).length() == 0) {
                    lastSeenText.setVisibility(View.GONE);
                    lastSeenTimeText.setVisibility(View.GONE);
                } else {
                    lastSeenText.setVisibility(View.VISIBLE);
                    lastSeenTimeText.setVisibility(View.VISIBLE);
                }
            }
            // The edited conversation replaces the current one before the name, subtitle, saved
            // state and picture are refreshed from it; a chat that is no longer unknown loses its
            // footer and add/block bar.
            conversation = updatedConversation;
            updateContactName();
            updateLastSeen();
            saveConversationState();
            loadProfileImage();
            if (conversation.isUnknown())
                refreshMessageList();
            else {
                messagesList.removeFooterView(unknownUserFooter);
                addBlockLayout.setVisibility(View.GONE);
            }
        }
        if (requestCode == REQUEST_EDIT_MESSAGE && resultCode == RESULT_OK) {
            // The editor returns the row position it was opened with; a position past the end has
            // no message, so only a warning is shown.
            int position = data.getIntExtra("con_pos", 0);//get argument passed
            if (position >= messages.size()) {
                CommonUtils.showWarningDialog(ConversazioneActivity.this);
                return;
            }
            FakeMessage oldMessage = messages.get(position);
            messages.remove(position);
            // A returned message is an edit that takes the old message's place; no message means
            // the editor deleted it, so its media file, row and reply links go as well.
            if (data.hasExtra("con")) {
                FakeMessage newMessage = (FakeMessage) data.getSerializableExtra("con");
                messages.add(position, newMessage);
                updateMessageInDb(newMessage);
                updateReplyReferences(newMessage);
            } else {
                CommonUtils.deleteMediaFile(oldMessage.getMediaPath(), oldMessage.type);
                deleteMessage(oldMessage);
                clearReplyReferences(oldMessage.getId());
            }
            refreshMessageList();
            restartMediaThread();
        }
        // The chosen picture goes to the cropper, fixed to the screen's aspect ratio, with PNG
        // output at quality 80, before it becomes the background.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);

            CropImage.activity(CropImage.getPickImageResultUri(this, data))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(displaySize.x, displaySize.y)
                    .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                    .setOutputCompressQuality(80)
                    .setFixAspectRatio(true)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A successful crop is saved at full size; only when that works is the old background
            // file deleted and the new path stored and shown.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String imagePath = saveImageFromUri(result.getUri(), true);
                if (!imagePath.equals("")) {
                    CommonUtils.deleteMediaFile(conversation.getBackgroundImageUrl(), FakeMessage.MessageType.IMAGE);
                    conversation.setBackgroundImageUrl(imagePath);
                    saveConversationState();
                    loadBackgroundImage();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
                Log.d("IMG", error.getMessage());
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // The picked item is resolved to a file path and a type; a missing type is guessed
                // from the extension.
                Uri imageUri = data.getData();
                Pair<String, String> result = FileUtils.resolvePickedFile(ConversazioneActivity.this, imageUri);
                String path = result.first;
                String filetype = result.second;
                if (path != null && !path.isEmpty()) {
                    //now check filetype, and use the correct method based on it (ie: video or image, etc)
                    if (filetype == null || filetype.isEmpty()) {
                        filetype = getMimeType(path);
                    }
                    String filepath;
                    String video_duration;
                    if (filetype != null && !filetype.isEmpty()) {
                        if (filetype.startsWith("image")) {
                            // With the photo editor on, the original URI goes to the editor and
                            // the message is added when REQUEST_PHOTO_EDIT returns.
                            if (prefs.getBoolean(ENABLE_PHOTO_EDITOR_KEY, false)) {
                                Intent intent = new Intent(this, PhotoEditorActivity.class);
                                intent.putExtra("photoPath", imageUri.toString());
                                startActivityForResult(intent, REQUEST_PHOTO_EDIT);
                                return;//will receive the response in the onactivityresult
                            }
                            // Without the editor, a sampled copy is saved and becomes an image
                            // message, or an error toast is shown.
                            String imagePath = saveImageFromUri(imageUri, false);
                            if (imagePath.equals("")) {
                                Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
                            } else {
                                addMessageOfType(imagePath, "", FakeMessage.MessageType.IMAGE);
                            }
                            return;
                        }
                        // Videos keep their own path and carry their length as text in m:ss:
                        // 125000 ms gives 2 minutes and 125-120=5 seconds, "2:05". Any other type,
                        // or a failure reading the length, ends in an error toast.
                        if (filetype.startsWith("video")) {
                            try {
                                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                                int duration = mp.getDuration();
                                mp.release();

                                String formatted = String.format(Locale.getDefault(), "%d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(duration),
                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                                );
                                filepath = path;
                                video_duration = formatted;
                            } catch (Exception ignored) {
                                filepath = "";
                                video_duration = "";
                            }
                        } else {
                            filepath = "";
                            video_duration = "";
                        }
                    } else {
                        filepath = "";
                        video_duration = "";
                    }
                    if (filepath.equals("")) {
                        Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
                    } else {
                        addMessageOfType(filepath, video_duration, FakeMessage.MessageType.VIDEO);
                    }
                } else {
                    Toast.makeText(this, "Error! Use another image picker and contact us!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error! Use another image picker and contact us!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PHOTO_EDIT
                && resultCode == RESULT_OK) {
            // The editor's output path becomes an image message; a missing path adds nothing.
            String newFilePath = data.getStringExtra("photoPath");
            if (newFilePath != null) {
                addMessageOfType(newFilePath, "", FakeMessage.MessageType.IMAGE);
            }
        } else if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK) {
            // Audio files are accepted only with a path and an audio type; their length is read as
            // for videos, and they become CUSTOM_AUDIO messages at their original path.
            Pair<String, String> result = FileUtils.resolvePickedFile(ConversazioneActivity.this, data.getData());
            String path = result.first;
            String filetype = result.second;
            if (path == null || path.isEmpty()) {//an error occurred
                Toast.makeText(this, "Error! Use another image picker and contact us!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (filetype == null || filetype.isEmpty()) {
                filetype = getMimeType(path);
            }

            if (filetype == null || !filetype.startsWith("audio")) {
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                return;
            }

            //audio duration
            String audio_duration;
            try {
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                int duration = mp.getDuration();
                mp.release();
                audio_duration = String.format(Locale.getDefault(), "%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                );
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(this, "Error!!", Toast.LENGTH_SHORT).show();
                return;
            }
            addMessageOfType(path, audio_duration, FakeMessage.MessageType.CUSTOM_AUDIO);
        }
    }

    /**
     * Back first closes the emoji popup if it is showing. Otherwise playback stops and the
     * conversation, with its current messages, is returned with its list position as RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        messageEditText.clearFocus();
        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            emojiToggleButton.setImageResource(R.drawable.smiley);
            return;
        }

        //stop audio playback
        audioRecorder.stopPlayback();
        conversation.setMessages(messages);
        Intent intent = new Intent();
        intent.putExtra("con", conversation);
        intent.putExtra("con_pos", conversationPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * force the popup menu to show the item icons, using reflection
     */
    private void forceShowMenuIcons(PopupMenu popupMenu) {
        // Uses reflection to reach the popup's internal field named mPopup and call
        // setForceShowIcon(true) on it; if the field or method is absent the menu just shows
        // without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the toolbar's dots item with the same submenu the attach icon shows, with check marks
     * taken from the current settings.
     */
    private void inflateDotsSubmenu(Menu menu, int itemId, boolean showDots) {
        MenuItem menuDots = menu.findItem(itemId);
        getMenuInflater().inflate(R.menu.conversazione_submenu, menuDots.getSubMenu());
        updateMenuCheckStates(menuDots.getSubMenu(), showDots);
    }

    /**
     * Check marks show the stored settings; in groups of flag 1 the contact info item is hidden.
     */
    private void updateMenuCheckStates(Menu menu, boolean showDots) {
        menu.findItem(R.id.showDotsSettings).setChecked(showDots);
        menu.findItem(R.id.enableAudioSettings).setChecked(audioEnabled);
        menu.findItem(R.id.enablePhotoEditorSettings).setChecked(prefs.getBoolean(ENABLE_PHOTO_EDITOR_KEY, false));
        if (conversation.getGroupFlag() == 1) {
            menu.findItem(R.id.showContactInfo).setVisible(false);
        }
    }

    /**
     * Shows the settings submenu as a popup on the attach icon; each choice goes to
     * onOptionsItemSelected, as if picked from the toolbar.
     */
    private void showOverflowMenu(View anchor) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.AppTheme);
        PopupMenu popup = new PopupMenu(wrapper, anchor);
        boolean showDots = prefs.getBoolean(SHOW_DOTS_KEY, true);
        forceShowMenuIcons(popup);
        popup.getMenuInflater().inflate(R.menu.conversazione_submenu, popup.getMenu());
        updateMenuCheckStates(popup.getMenu(), showDots);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return true;
            }
        });
    }

    /**
     * update the audio progress for the current selected position
     */
    private void updateAudioProgress(int position, boolean playing, int progress) {
        // Records the playing row, then updates that row's seek bar and play button if it is on
        // screen. The child index is the position minus the first visible position, so row 12 with
        // row 10 at the top is child 2; rows off screen return early.
        playingPosition = position;
        if (!playing)
            playbackProgress = 0;
        View v = messagesList.getChildAt(position -
                messagesList.getFirstVisiblePosition());
        if (v == null) return;
        try {
            AppCompatSeekBar sbProgress = (AppCompatSeekBar) v.findViewById(R.id.audioSeekBar);
            // From API 24 the progress is set without animation.
            if (Build.VERSION.SDK_INT >= 24)
                sbProgress.setProgress(progress, false);
            else sbProgress.setProgress(progress);

            // The seek bar's maximum is kept so PlaybackTimerTask knows when to stop.
            playbackMax = sbProgress.getMax();
            ImageView play_audio_button = (ImageView) v.findViewById(R.id.btnPlayAudio);
            if (playing) {
                play_audio_button.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.pause_audio));
            } else {
                play_audio_button.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.play_audio));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the screen in order: preferences and databases, recorder and reply views, input and
     * emoji handling, toolbar data, the message list and its selection mode, click and touch
     * handlers, tutorials, any action asked for by the caller, and the media scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione);

        // Installs the emoji set used by the emoji views and the emoji popup.
        EmojiManager.install(new EmojiOneProvider());

        app = (AnalyticsApplication) getApplication();
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        prefs = getSharedPreferences("PREF", Context.MODE_PRIVATE);
        conversationDatabase = ConversationDatabase.getInstance(getApplicationContext());
        chatDatabase = MessageDatabase.getInstance(getApplicationContext());
        groupRepository = GroupDatabase.getInstance(getApplicationContext());

        try {
            tracker = app.getTracker();
        } catch (Exception ignored) {
        }
        actionMode = null;
        optionsMenu = null;

        // From API 21 the status bar is colored directly instead of being translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        audioEnabled = prefs.getBoolean(ENABLE_AUDIO_KEY, true);
        //audio recoder
        audioRecorder = new AudioRecorder(this);
        inputLayout = (LinearLayout) findViewById(R.id.viewInput);
        recordAudioLayout = (LinearLayout) findViewById(R.id.viewRecordAudio);
        slideToCancelLayout = (LinearLayout) findViewById(R.id.txtSlideToCancel);
        micIcon = (ImageView) findViewById(R.id.imgMic);
        recordingTimeText = (TextView) findViewById(R.id.txtAudioLenght);
        // Playback start and stop drive the seek-bar timer: a start schedules PlaybackTimerTask
        // every 100 ms and shows the pause icon, a stop cancels it and resets the row.
        audioRecorder.setListener(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onPlaybackStopped(int position) {
                if (playbackTimer != null) {
                    playbackTimer.cancel();
                }
                updateAudioProgress(position, false, 0);
            }

            @Override
            public void onPlaybackStarted(int position) {
                playbackTimer = new Timer();
                playbackTimer.schedule(new PlaybackTimerTask(), 100, 100);

                updateAudioProgress(position, true, 0);
            }
        });
        messageContainer = (LinearLayout) findViewById(R.id.lytMessaggioBianco);
        //init reply screen
        replyLayout = (LinearLayout) findViewById(R.id.lytConvReply);
        replyColorView = findViewById(R.id.replyViewColor);
        replyFriendName = (EmojiTextView) findViewById(R.id.replyFriendName);
        replyMessageText = (EmojiTextView) findViewById(R.id.replyMessage);
        replyTypeIcon = (ImageView) findViewById(R.id.replyType);
        replyPreviewImage = (ImageView) findViewById(R.id.replyPreview);
        cancelReplyButton = (ImageView) findViewById(R.id.btnCancelReply);
        cancelReplyButton.setVisibility(View.VISIBLE);
        cancelReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReplyTarget();
            }
        });

        // The unknown-user footer is inflated once and then added or removed by
        // refreshMessageList.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unknownUserFooter = inflater.inflate(R.layout.wa_message_row_unknow_user, null, false);
        addBlockLayout = (RelativeLayout) findViewById(R.id.lytAddBlockUser);
        backArrow = (ImageView) findViewById(R.id.frecciaIndietro);
        scrollDownButton = (ImageButton) findViewById(R.id.btnScollDown);
        cameraIcon = (ImageView) findViewById(R.id.iconaFotocamera);
        attachIcon = (ImageView) findViewById(R.id.iconaAllegato);
        friendSendButton = (ImageView) findViewById(R.id.btnInviaMessaggioAmico);
        sendButton = (ImageView) findViewById(R.id.btnInviaMessaggio);
        messageEditText = (ChatEmojiEditText) findViewById(R.id.messageEditText);
        messageEditText.setEmojiSize((int) (messageEditText.getTextSize() * 1.3));
        // An empty editor turns the send button into the mic and shows the camera and attach
        // icons; typed text shows the send icon and, outside fake mode, the friend send button.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageEditText.getText().toString().length() == 0) {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.mic));
                    cameraIcon.setVisibility(View.VISIBLE);
                    attachIcon.setVisibility(View.VISIBLE);
                    if (!app.fakeMode) {
                        friendSendButton.setVisibility(View.GONE);
                    }
                } else {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.send_me));
                    cameraIcon.setVisibility(View.GONE);
                    attachIcon.setVisibility(View.GONE);
                    if (!app.fakeMode) {
                        friendSendButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the editor closes the emoji popup and opens the soft keyboard.
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiKeyboardContainer.setVisibility(View.GONE);
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                emojiToggleButton.setImageResource(R.drawable.smiley);
                InputMethodManager imm = (InputMethodManager) ConversazioneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageEditText, 0);
            }
        });
        // Dismissing the keyboard also closes the emoji popup and clears focus.
        messageEditText.setHandleDismissingKeyboard(new ChatEmojiEditText.KeyboardDismissListener() {
            @Override
            public void onDismissKeyboard() {
                if (emojiPopup.isShowing()) {//if the emoji keyboard is shown, dismiss it with the input one
                    emojiKeyboardContainer.setVisibility(View.GONE);
                    emojiPopup.dismiss();
                    emojiToggleButton.setImageResource(R.drawable.smiley);
                }
                //hide keyboard if open
                View view = ConversazioneActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                messageEditText.clearFocus();
            }
        });

        emojiToggleButton = (ImageView) findViewById(R.id.emojiToggle);
        emojiToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiKeyboard(v);
            }
        });
        emojiKeyboardContainer = (FrameLayout) findViewById(R.id.emojiKeyboard);
        emojiKeyboardContainer.setVisibility(View.GONE);
        // The popup closes itself when the soft keyboard opens, so the two never show at once.
        emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.rootView)
        ).setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
                emojiKeyboardContainer.setVisibility(View.GONE);
                emojiPopup.dismiss();
            }
        }).build(messageEditText);

        backgroundImage = (ImageView) findViewById(R.id.imgSfondoConversazione);
        profileImage = (ImageView) findViewById(R.id.immagineUtente);
        contactNameText = (EmojiTextView) findViewById(R.id.txtNomePersona);
        lastSeenText = (EmojiTextView) findViewById(R.id.txtUltimoAccesso);
        lastSeenTimeText = (EmojiTextView) findViewById(R.id.txtUltimoAccessoOrario);
        // The conversation and its list position come from the caller's intent.
        conversation = (Conversation) getIntent().getSerializableExtra("con");
        conversationPosition = getIntent().getIntExtra("con_pos", 0);
        // Opening the chat resets its unread count and stores it.
        if (conversation.getUnreadCount() > 0) {//user opened chat, so he saw the messages
            conversation.setUnreadCount(0);
            saveConversationState();
        }
        contactNameText.setEmojiSize((int) (contactNameText.getTextSize() * 1.3));
        lastSeenText.setEmojiSize((int) (lastSeenText.getTextSize() * 1.3));
        lastSeenTimeText.setEmojiSize((int) (lastSeenTimeText.getTextSize() * 1.3));
        updateContactName();
        //get Group labels
        if (conversation.isGroup()) {
            lastSeenText.setEllipsize(TextUtils.TruncateAt.END);
            groupMembers = groupRepository.getConversationGroup(conversation.conversationId);
            participants = EventBus.getDefault().getStickyEvent(ArrayList.class);
        }
        if (participants == null) {
            participants = new ArrayList<>();
        }
        imageMessageIds = new ArrayList<>();
        imageMessagesById = new HashMap<>();

        updateLastSeen();
        // A one-to-one chat with neither a time nor any status text hides both status views.
        if (!conversation.isLastSeenTime() && conversation.getLastSeenText(this).length() == 0 && !conversation.isGroup()) {
            lastSeenText.setVisibility(View.GONE);
            lastSeenTimeText.setVisibility(View.GONE);
        }
        loadProfileImage();
        loadBackgroundImage();
        //LIST VIEW with messages
        messagesList = (ListView) findViewById(R.id.listaMessaggi);
        messagesList.setDivider(null);
        messagesList.setOnItemClickListener(this);
        messages = new ArrayList<>();
        // An existing conversation's message list is taken as messages; a new conversation is
        // given the empty list.
        if (conversation.getMessages() != null) {
            messages = conversation.getMessages();
        } else { // is a new conversation
            conversation.setMessages(messages);
        }
        //ADAPTER
        messagesAdapter = new MessageAdapter(getApplicationContext(), messages, conversation, prefs.getString("PROFILE_IMAGE", ""), groupMembers, this, participants);
        // Adding a footer before setAdapter makes the ListView wrap the adapter so footers can be
        // added later; the footer is removed at once and shown only by refreshMessageList.
        messagesList.addFooterView(unknownUserFooter);
        messagesList.setAdapter(messagesAdapter);
        messagesList.removeFooterView(unknownUserFooter);
        // Scrolls to the last message after the first layout.
        messagesList.post(new Runnable() {
            @Override
            public void run() {
                messagesList.setSelection(messagesAdapter.getCount() - 1);
            }
        });
        // Outside fake mode, long presses select messages for the delete, time, read status and
        // reply actions.
        if (!app.fakeMode) {
            messagesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            messagesList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.actionDeleteMessages:
                            messagesList.setEnabled(false);
                            final ProgressDialog ringProgressDialog = ProgressDialog.show(ConversazioneActivity.this, "", "Please Wait...");
                            // Selected positions past the message list are footer rows and are
                            // skipped; media files and in-memory reply links go first, then all
                            // rows in one database transaction.
                            ArrayList<FakeMessage> messagesToDelete = new ArrayList<FakeMessage>();
                            SparseBooleanArray checkedPositions = messagesAdapter.getSelectedItems();
                            for (int i = 0; i < checkedPositions.size(); i++) {
                                int position = checkedPositions.keyAt(i);
                                if (position < messages.size()) {
                                    FakeMessage messageToBeDeleted = messagesAdapter.getMessage(position);
                                    if (messageToBeDeleted != null) //add the current message if existing
                                        messagesToDelete.add(messageToBeDeleted);
                                }
                            }
                            for (FakeMessage msg : messagesToDelete) {
                                CommonUtils.deleteMediaFile(msg.getMediaPath(), msg.type);
                                messages.remove(msg);
                                clearReplyReferences(msg.getId());
                            }
                            deleteMessagesFromDatabase(messagesToDelete);
                            refreshMessageList();
                            restartMediaThread();
                            messagesList.setEnabled(true);
                            ringProgressDialog.dismiss();
                            mode.finish();
                            break;
                        case R.id.editTime:
                            // The picker starts at the current time, in 24-hour form.
                            Calendar mcurrentTime = Calendar.getInstance();
                            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                            int minute = mcurrentTime.get(Calendar.MINUTE);
                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(ConversazioneActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                    // Hours and minutes are zero-padded, so 9 and 5 give "09:05",
                                    // which is set on every selected message and saved.
                                    String time = "";
                                    if (selectedHour < 10) time += "0";
                                    time += selectedHour + ":";
                                    if (selectedMinute < 10) time += "0";
                                    time += selectedMinute;
                                    messagesList.setEnabled(false);
                                    final ProgressDialog ringProgressDialog = ProgressDialog.show(ConversazioneActivity.this, "", "Please Wait...");
                                    SparseBooleanArray checkedPositions = messagesAdapter.getSelectedItems();
                                    for (int i = 0; i < checkedPositions.size(); i++) {
                                        int position = checkedPositions.keyAt(i);
                                        FakeMessage messageToUpdate = messagesAdapter.getMessage(position);
                                        if (messageToUpdate != null) {//update the current message if existing
                                            messageToUpdate.setTime(time);
                                            updateMessageInDb(messageToUpdate);
                                        }
                                    }
                                    refreshMessageList();
                                    restartMediaThread();
                                    messagesList.setEnabled(true);
                                    ringProgressDialog.dismiss();
                                    mode.finish();
                                }
                            }, hour, minute, true);//Yes 24 hour time
                            mTimePicker.show();
                            break;
                        case R.id.editReadStatus:
                            LayoutInflater inflater = LayoutInflater.from(ConversazioneActivity.this);
                            final View stateSenderLayout = inflater.inflate(R.layout.dialog_edit_readstatus_sender, (ViewGroup) findViewById(R.id.dialog_root_layout));
                            final RadioGroup group = (RadioGroup) stateSenderLayout.findViewById(R.id.rdgStato);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneActivity.this);

                            builder.setView(stateSenderLayout);
                            builder.setTitle(R.string.edit_read_status);
                            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The radio choice maps to read status 1 or 2, or 0 when
                                    // neither is checked; date labels (type OTHER) keep their
                                    // status.
                                    int readType = 0;
                                    switch (group.getCheckedRadioButtonId()) {
                                        case R.id.rdV2G:
                                            readType = 1;
                                            break;
                                        case R.id.rdV2B:
                                            readType = 2;
                                            break;
                                    }
                                    messagesList.setEnabled(false);
                                    final ProgressDialog ringProgressDialog = ProgressDialog.show(ConversazioneActivity.this, "", "Please Wait...");
                                    SparseBooleanArray checkedPositions = messagesAdapter.getSelectedItems();
                                    for (int i = 0; i < checkedPositions.size(); i++) {
                                        int position = checkedPositions.keyAt(i);
                                        FakeMessage messageToUpdate = messagesAdapter.getMessage(position);
                                        if (messageToUpdate != null && messageToUpdate.type != FakeMessage.MessageType.OTHER) {
                                            messageToUpdate.setReadStatus(readType);
                                            updateMessageInDb(messageToUpdate);
                                        }
                                    }
                                    refreshMessageList();
                                    restartMediaThread();
                                    messagesList.setEnabled(true);
                                    ringProgressDialog.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            break;
                        case R.id.actionReplyMessage:
                            // Reply needs exactly one selected message, which becomes the pending
                            // reply.
                            SparseBooleanArray checkedPositionsArray = messagesAdapter.getSelectedItems();
                            if (checkedPositionsArray.size() == 1) {//get first item
                                FakeMessage replyMessage = messagesAdapter.getMessage(checkedPositionsArray.keyAt(0));
                                if (replyMessage != null) {
                                    setReplyPreview(replyMessage);
                                    mode.finish();
                                }
                            }
                            break;
                    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Reply stays hidden until exactly one message is selected; transcript mode is
                    // set to normal while selecting, so data changes do not force a scroll to the
                    // end, and back to always scroll when the mode closes.
                    mode.setTitleOptionalHint(true);
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.conv_select_msg, menu);
                    menu.findItem(R.id.actionReplyMessage).setVisible(false);
                    messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    actionMode = mode;
                    optionsMenu = menu;//on top of action bar
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    messagesAdapter.clearSelection();
                    actionMode = null;
                    optionsMenu = null;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {
                    // Footer rows and date labels (negative author id) cannot be selected; they
                    // are unchecked right away.
                    if (position >= messages.size()) {
                        if (checked) {
                            messagesList.setItemChecked(position, false);
                        }
                    } else {
                        if (messagesAdapter.getMessage(position).getAuthorId() < 0) {//avoid selecting the label
                            if (checked) {
                                messagesList.setItemChecked(position, false);
                            }
                        } else {
                            messagesAdapter.toggleSelected(position);
                            optionsMenu.findItem(R.id.actionReplyMessage).setVisible(messagesAdapter.getSelectedItems().size() == 1);
                        }
                    }
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    // Returning false leaves the menu unchanged on prepare.
                    return false;
                }
            });
        }
        // A new chat starts with a "today" date label (author -1, read status 0) and opens the
        // contact editor.
        if (getIntent().getBooleanExtra("nuovo", false)) {
            FakeMessage messaggio = new FakeMessage(FakeMessage.MessageType.OTHER);
            messaggio.setReadStatus(0);
            //set date text
            messaggio.setText(getString(R.string.today).toUpperCase(Locale.getDefault()));
            messaggio.setAuthorId(-1);
            messages.add(messaggio);
            refreshMessageList();
            saveMessage(messaggio);
            openContactInfo();
        }
        //listener for click on text image or arrow
        toolbarLayout = (LinearLayout) findViewById(R.id.layoutToolbarConv);
        // Tapping the toolbar opens the profile for contacts and groups of flag 2, and the group
        // editor for groups of flag 1.
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversation.isGroup()) {
                    if (conversation.getGroupFlag() == 2)
                        openProfile();
                    else
                        openContactInfo();
                } else
                    openProfile();
            }
        });
        // The camera icon opens the image and video picker after the storage permission check.
        View.OnClickListener pickImageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversazionePermissions.startImagePickerWithPermissionCheck(ConversazioneActivity.this, REQUEST_PICK_IMAGE);
            }
        };
        cameraIcon.setOnClickListener(pickImageListener);
        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showOverflowMenu(v);
            }
        });

        // The send button handles both sending and hold-to-record, closing any selection mode
        // first. With text typed or audio off, a release sends the text as me; with an empty
        // editor and audio on, a press starts recording, a release stops and sends it, and a slide
        // left past the threshold cancels it.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                if (messageEditText.getText().toString().length() <= 0 && audioEnabled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ///Recorder
                        if (!permissions.dispatcher.PermissionUtils.hasSelfPermissions(ConversazioneActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO})) {
                            ConversazionePermissions.recordAudioWithPermissionCheck(ConversazioneActivity.this);
                            return true;
                        }
                        slideToCancelLayout.setAlpha(1);
                        swipeStartX = -1;
                        // The list must not take over the gesture, or the slide to cancel would
                        // scroll it instead.
                        sendButton.getParent().requestDisallowInterceptTouchEvent(true);
                        // recording is set before the animations start, because their end
                        // listeners check it.
                        recording = true;
                        animateRecordButton(false);
                        audioRecorder.stopPlayback();
                        startRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        swipeStartX = -1;
                        if (recording) {
                            recording = false;
                            showTextInputBar();
                            // A clip that was too short or failed comes back null and nothing is
                            // sent.
                            final AudioClip audioFile = stopAudioRecording(false);
                            if (audioFile == null) return true;
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //ME
                                            sendMessage(true, true, audioFile);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //FRIEND
                                            sendMessage(false, true, audioFile);
                                            break;
                                    }
                                }
                            };
                            // In groups and in fake mode no author dialog is shown;
                            // sendMessage picks the member in groups.
                            if (!app.fakeMode && !conversation.isGroup()) {
                                new AlertDialog.Builder(ConversazioneActivity.this)
                                        .setMessage(R.string.author)
                                        .setPositiveButton(R.string.me, listener)
                                        .setNegativeButton(R.string.my_friend, listener).show();
                            } else {
                                sendMessage(true, true, audioFile);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (recording) {
                            // getX is relative to the button, so a value below minus the threshold
                            // means the finger is that far left of the button's left edge, which
                            // cancels the recording and deletes its file.
                            float swipeX = event.getX();
                            //cancel the recording when swiped far enough to the left
                            if (swipeX < -swipeThreshold) {
                                recording = false;
                                showTextInputBar();
                                stopAudioRecording(true);
                                return true;
                            }
                            // Shifted by the button's x into the parent's coordinates. Once the
                            // start point is set, the label fades by the distance moved over the
                            // threshold: with an 80 px threshold, 40 px to the left gives -40/80+1
                            // = 0.5, clamped to 0..1.
                            swipeX += sendButton.getX();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideToCancelLayout.getLayoutParams();
                            if (swipeStartX != -1) {
                                float newAlpha = ((swipeX - swipeStartX) / swipeThreshold) + 1f;
                                if (newAlpha > 1) newAlpha = 1;
                                else if (newAlpha < 0) newAlpha = 0;
                                slideToCancelLayout.setAlpha(newAlpha);
                            }
                            // The fade starts once the finger comes within 30 px of the label's
                            // right edge; the threshold then becomes half of the bar width minus
                            // the label width and 48 px, capped at 80 px. A 400 px bar and a 200
                            // px label give (400-200-48)/2=76, and a result at or below 0 falls
                            // back to 80.
                            int thirtyDp = toPixels(30.0F);
                            if (swipeX <= (slideToCancelLayout.getX() + slideToCancelLayout.getWidth() + thirtyDp)
                                    && swipeStartX == -1) {
                                swipeStartX = swipeX;
                                //set scrolling threshold
                                swipeThreshold = (recordAudioLayout.getMeasuredWidth() - slideToCancelLayout.getMeasuredWidth() - toPixels(48.0F)) / 2.0F;
                                if (swipeThreshold <= 0) {
                                    swipeThreshold = toPixels(80.0F);
                                } else if (swipeThreshold > toPixels(80.0F)) {
                                    swipeThreshold = toPixels(80.0F);
                                }
                            }
                            // A left margin above 30 px is pulled back to 30, the label is made
                            // fully visible and the fade start is reset.
                            if (params.leftMargin > thirtyDp) {
                                params.leftMargin = thirtyDp;
                                slideToCancelLayout.setAlpha(1);
                                swipeStartX = -1;
                            }
                        }
                    }
                    // The event is passed on to the button's own handler as well.
                    v.onTouchEvent(event);
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onSendRequested(true, false);
                    }
                }
                return true;
            }
        });

        // The friend button sends the typed text as the friend.
        friendSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                onSendRequested(false, false);
            }
        });
        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesList.setSelection(messagesAdapter.getCount() - 1);
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the picture leaves the chat like the back arrow.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        messagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // The scroll-down button shows while the last visible row is more than one row
                // above the end: with 50 rows, 30 first plus 10 visible is 40, below 49, so it
                // shows.
                if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
                    scrollDownButton.setVisibility(View.VISIBLE);
                } else {
                    scrollDownButton.setVisibility(View.GONE);
                }
            }

        });

        // Tutorial overlays: the mic hint first, and after it is tapped the menu hint on the
        // toolbar.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setDelayMillis(300)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(getResources().getString(R.string.tutorial_mic_working))
                .setTarget(sendButton)
                .setUsageId("sendAudio")
                .setListener(new co.mobiwise.materialintro.animation.MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        new MaterialIntroView.Builder(ConversazioneActivity.this)
                                .enableDotAnimation(false)
                                .setFocusGravity(co.mobiwise.materialintro.shape.FocusGravity.RIGHT)
                                .setFocusType(co.mobiwise.materialintro.shape.Focus.NORMAL)
                                .setDelayMillis(300)
                                .enableFadeAnimation(true)
                                .performClick(false)
                                .setInfoText(getResources()
                                        .getString(R.string.tutorial_dots_conv_menu))
                                .setTarget(toolbar)
                                .setUsageId("dots_conversa")
                                .show();
                    }
                })
                .show();
        // The caller may ask for an action by the ordinal of a QuickContactInfo action: a call, a
        // video call after a permission check, or the profile.
        int action = getIntent().getIntExtra("azione", -1);
        if (action == QuickContactInfo.Action.CALL_USER.ordinal()) {
            startAudioCall();
        } else if (action == QuickContactInfo.Action.VIDEOCALL_USER.ordinal()) {
            ConversazionePermissions.startVideoCallWithPermissionCheck(ConversazioneActivity.this);
        } else if (action == QuickContactInfo.Action.USER_INFO.ordinal()) {
            openProfile();
        }

        // The scan lists the conversation's image and video messages for the slider; mediaScan
        // keeps this first thread as the body that restartMediaThread wraps later. It runs at once
        // only in fake mode.
        mediaThread = mediaScan = new Thread() {
            @Override
            public void run() {
                try {
                    mediaThreadStopRequested = false;
                    //collect the image and video messages for the slider
                    imageMessageIds.clear();
                    imageMessagesById.clear();
                    if (conversation.getMessages() != null) {
                        for (FakeMessage m : conversation.getMessages()) {
                            // A raised stop flag ends this pass early and is cleared for the next
                            // one.
                            if (mediaThreadStopRequested) {
                                mediaThreadStopRequested = false;
                                break;
                            }
                            if ((m.type == FakeMessage.MessageType.IMAGE ||
                                    m.type == FakeMessage.MessageType.VIDEO)) {//if is image, add to the list
                                imageMessageIds.add(m.getId());
                                imageMessagesById.put(m.getId(), m);
                            }

                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        };
        if (app.fakeMode)
            mediaThread.start();

        refreshMessageList();
    }

    /**
     * Groups hide the call buttons; the dots item gets the settings submenu with its check states.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversazione, menu);
        //load settings
        boolean showDots = prefs.getBoolean(SHOW_DOTS_KEY, true); //show dots by default
        if (conversation.isGroup()) {
            menu.findItem(R.id.menu_conv_call).setVisible(false);
            menu.findItem(R.id.menu_conv_vcall).setVisible(false);
        }

        inflateDotsSubmenu(menu, R.id.dots_conv_menu, showDots);
        return true;
    }

    /**
     * Rows past the message list are the footer and do nothing. Outside fake mode a tap opens the
     * message editor with the row position, answered under REQUEST_EDIT_MESSAGE; in fake mode
     * image and video taps open the slider, only once the media scan has ended.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (position >= messages.size()) return;
        FakeMessage item = messages.get(position);
        if (!app.fakeMode) {
            Intent intent = new Intent(getApplicationContext(), ConversazioneMessaggioActivity.class);
            intent.putExtra("MSg", item);
            intent.putExtra("con_pos", position);
            intent.putExtra("con", conversation);
            startActivityForResult(intent, REQUEST_EDIT_MESSAGE);//open edit screen
        } else {
            if (item.type == FakeMessage.MessageType.IMAGE ||
                    item.type == FakeMessage.MessageType.VIDEO) {//if is image, open image view
                if (!mediaThread.isAlive()) {
                    // Group members go to the slider by sticky event; the id list, the id map and
                    // the tapped id go as extras, and the conversation under the SHOW_DOTS_KEY
                    // name.
                    if (groupMembers != null && conversation.isGroup())//pass the group members
                        EventBus.getDefault().postSticky(groupMembers);
                    Intent intent = new Intent(getApplicationContext(), ImageSliderActivity.class);
                    intent.putExtra("MSg", item.getId());
                    intent.putExtra("con", imageMessagesById);
                    intent.putExtra("con_pos", imageMessageIds);
                    intent.putExtra(SHOW_DOTS_KEY, conversation);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * add a scheduled message when it belongs to the open chat
     *
     * @param event the scheduled message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ScheduledEvent event) {
        // Scheduled messages for other chats, and scheduled calls, are ignored.
        if (event.chatId == conversation.conversationId && event.actionType == ScheduledEvent.ActionType.MESSAGE) {
            addScheduledMessage(event);
        }
    }

    /**
     * Contact info, profile and background items return true at once; the others run their action
     * and then return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.editContactInfo) {
            openContactInfo();
        } else if (id == R.id.showContactInfo) {
            openProfile();
        } else if (id == R.id.editBackground) {
            ConversazionePermissions.startCropImageWithPermissionCheck(this, REQUEST_EDIT_BACKGROUND);
        } else {
            // Each toggle stores the opposite of the shown check mark and refreshes the menu,
            // which re-reads the settings.
            if (id == R.id.showDotsSettings) {
                //save settings
                prefs.edit().putBoolean(SHOW_DOTS_KEY, !item.isChecked()).apply();
                //refresh menu
                invalidateOptionsMenu();
            } else if (id == R.id.enableAudioSettings) {
                //save settings
                prefs.edit().putBoolean(ENABLE_AUDIO_KEY, !item.isChecked()).apply();
                // The audio toggle also updates audioEnabled, so the send button follows it at
                // once.
                audioEnabled = !item.isChecked();
                //refresh menu
                invalidateOptionsMenu();
            } else if (id == R.id.enablePhotoEditorSettings) {
                //save settings
                prefs.edit().putBoolean(ENABLE_PHOTO_EDITOR_KEY, !item.isChecked()).apply();
                //refresh menu
                invalidateOptionsMenu();
            } else if (id == R.id.addDateLabel) {
                // Adds a date label message with author -1 and read status 0 at the end of the
                // chat.
                FakeMessage messaggio = new FakeMessage(FakeMessage.MessageType.OTHER);
                messaggio.setReadStatus(0);
                //set date text
                messaggio.setText(getString(R.string.default_date_divider));
                messaggio.setAuthorId(-1);
                messages.add(messaggio);
                refreshMessageList();
                saveMessage(messaggio);
            } else if (id == R.id.settingsMenu) {
                // Opens settings and then leaves this chat through onBackPressed, so the
                // conversation is still returned to the caller.
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                onBackPressed();
            } else if (id == R.id.menu_conv_vcall) {
                ConversazionePermissions.startVideoCallWithPermissionCheck(ConversazioneActivity.this);
            } else if (id == R.id.menu_conv_call) {
                startAudioCall();
            } else if (id == R.id.exportScreenshot) {
                ConversazionePermissions.takeScreenshotWithPermissionCheck(ConversazioneActivity.this);
            } else if (id == R.id.exportTxt) {
                ConversazionePermissions.exportChatAsTextWithPermissionCheck(ConversazioneActivity.this);
            } else if (id == R.id.setUnreadCount) {
                // The unread count can be set from 0 to 50 and is saved only on OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View npView = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
                builder.setTitle(R.string.set_unread_count);
                builder.setView(npView);
                final NumberPicker numberPicker = (NumberPicker) npView.findViewById(R.id.dialog_number_picker);
                numberPicker.setMaxValue(50);
                numberPicker.setMinValue(0);
                numberPicker.setValue(conversation.getUnreadCount());
                numberPicker.setWrapSelectorWheel(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //get value and save database
                        conversation.setUnreadCount(numberPicker.getValue());
                        saveConversationState();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();

            } else if (id == R.id.addAudioFile) {
                ConversazionePermissions.startAudioPickerWithPermissionCheck(ConversazioneActivity.this, REQUEST_PICK_AUDIO);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        // Once the activity is not in view, clean up associated events
        EventBus.getDefault().removeStickyEvent(Integer.class);
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to ConversazionePermissions, which handles the requests its
        // WithPermissionCheck methods started.
        ConversazionePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Posts the open chat's id as a sticky event before registering for scheduled messages.
        EventBus.getDefault().postSticky(conversation.conversationId);
        EventBus.getDefault().register(this);
        super.onResume();
    }

    void requestCameraPermission() {
        MainActivity.showPermissionWarning(this, Manifest.permission.CAMERA);
    }

    void startVideoCall() {
        startCallActivity(true);
    }

    public void startAudioCall() {
        startCallActivity(false);
    }

    /**
     * The toggle button shows the keyboard icon while the emoji popup is open and the smiley
     * otherwise; the list then scrolls to the end once the layout has changed.
     */
    public void toggleEmojiKeyboard(View v) {
        if (emojiPopup.isShowing()) {
            emojiToggleButton.setImageResource(R.drawable.smiley);
        } else {
            emojiToggleButton.setImageResource(R.drawable.keyboard);
        }

        emojiPopup.toggle();
        messagesList.post(new Runnable() {
            @Override
            public void run() {
                messagesList.setSelection(messagesAdapter.getCount() - 1);
            }
        });
    }

    /**
     * refreshes the recording timer on the UI thread
     */
    class RecordingTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread, builds the clock text there and posts only the view update to
         * the UI thread. Minutes wrap at each hour, so 125000 ms gives "02:05".
         */
        @Override
        public void run() {
            recordElapsed = SystemClock.uptimeMillis() - recordStartTime;
            recordTotalTime = recordPreviousElapsed + recordElapsed;
            final String formatted = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(recordTotalTime) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(recordTotalTime)),
                    TimeUnit.MILLISECONDS.toSeconds(recordTotalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recordTotalTime))
            );

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recordingTimeText != null)
                            recordingTimeText.setText(formatted);
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    /**
     * Advances the seek bar by one step per 100 ms tick until playbackMax, then cancels its timer;
     * a maximum of 50 is reached after about 50 ticks, 5 seconds.
     */
    class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            if (playbackMax > playbackProgress) {
                playbackProgress += 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateAudioProgress(playingPosition, true, playbackProgress);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                if (playbackTimer != null)
                    playbackTimer.cancel();
            }
        }
    }

}
