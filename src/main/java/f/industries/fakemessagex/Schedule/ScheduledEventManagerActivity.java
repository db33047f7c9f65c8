/*
 * Edits one scheduled event received in the "con" extra: its action (call or message), its time of
 * day and its message text. Edits change this activity's event object, which reaches the list only
 * through the result extras. Leaving by back or by Save returns it with RESULT_OK and the original
 * "con_pos". While resumed, the activity is registered on the default EventBus, and a posted
 * ScheduledEvent ends it with result 1415 instead. onTimeSet writes the picked hour, minute and
 * second into the event's Calendar.
 */
package f.industries.fakemessagex.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduledEventManagerActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    @Bind(R.id.txtUserName) EmojiTextView txtUserName;
    @Bind(R.id.imgConvProfile) ImageView imgProfile;
    @Bind(R.id.rdgTipoEvento) RadioGroup rdgTipoEvento;
    @Bind(R.id.rdMessage) RadioButton rdMessage;

    @Bind(R.id.btnSave) Button btnSave;

    @Bind(R.id.txtEventTime) TextView txtEventTime;
    @Bind(R.id.btnChangeEventTime) Button btnChangeEventTime;
    @Bind(R.id.lytCall) LinearLayout lytCall;

    @Bind(R.id.lytMessages) LinearLayout lytMessages;
    @Bind(R.id.txtScheduledMessage) EmojiEditText txtScheduledMessage;


    DateFormat timeFormat;
    ScheduledEvent event;
    int eventPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_event_manager);
        // Formats the time in 24-hour form with seconds, for example 14:05:30.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        ButterKnife.bind(this);
        EmojiManager.install(new EmojiOneProvider());

        event = getIntent().getParcelableExtra("con");
        eventPosition = getIntent().getIntExtra("con_pos", 0);


        // The layout and radio state come from the stored action before the listener is attached,
        // so this setChecked does not run the listener.
        updateActionLayout(event.actionType);
        rdMessage.setChecked(event.actionType == ScheduledEvent.ActionType.MESSAGE);
        txtUserName.setText(event.conversation.getFriendName());
        txtEventTime.setText(timeFormat.format(event.triggerTime.getTime()));
        txtScheduledMessage.setText(event.message);

        rdgTipoEvento.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rdMessage, including none, sets CALL.
                final int selectedId = group.getCheckedRadioButtonId();
                if (selectedId == R.id.rdMessage) {
                    event.actionType = ScheduledEvent.ActionType.MESSAGE;
                } else {
                    event.actionType = ScheduledEvent.ActionType.CALL;
                }
                updateActionLayout(event.actionType);
            }
        });
        btnChangeEventTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the event's current time in 24-hour mode, with seconds
                // shown.
                TimePickerDialog tpd = TimePickerDialog.newInstance(ScheduledEventManagerActivity.this, event.triggerTime.get(Calendar.HOUR_OF_DAY), event.triggerTime.get(Calendar.MINUTE), event.triggerTime.get(Calendar.SECOND), true);
                tpd.enableSeconds(true);
                tpd.show(getFragmentManager(), "TriggerTimePicker");
            }
        });


        // A non-empty path to an existing file is loaded as a circular image. A path whose file is
        // missing shows a toast and the default avatar. A null or empty path shows the avatar with
        // no toast.
        if (event.conversation.getUserPictureUrl() != null && !event.conversation.getUserPictureUrl().isEmpty()) {
            File f = new File(event.conversation.getUserPictureUrl());
            if (f.exists() && f.isFile()) {
                Glide.with(this).load(event.conversation.getUserPictureUrl()).placeholder(R.drawable.avatar).error(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).into(imgProfile);
            } else {
                Toast.makeText(this,"Profile image not found! :(",Toast.LENGTH_LONG).show();
                Glide.with(this).load(R.drawable.avatar).placeholder(R.drawable.avatar).error(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).into(imgProfile);
            }
        } else {
            Glide.with(this).load(R.drawable.avatar).placeholder(R.drawable.avatar).error(R.drawable.avatar).bitmapTransform(new Transformation[]{new CircleTransform(this)}).into(imgProfile);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save goes through onBackPressed, so it applies the same message default and sets
                // the same RESULT_OK.
                ScheduledEventManagerActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Any ScheduledEvent posted on the default bus while this screen is resumed ends it. The
     * posted object is not read: the result carries this screen's own event and position with code
     * 1415, which the list handles by removing that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ScheduledEvent eventToDelete) {
        Bundle conData = new Bundle();
        conData.putParcelable("con", event);
        conData.putInt("con_pos", eventPosition);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(1415, intent);
        finish();
    }

    @Override
    public void onPause() {
        // This pairs with register in onResume. The screen receives bus events only while resumed
        // and is never registered twice.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // An empty message is stored as "-". For example, a new event created from the list with
        // "" comes back with "-".
        if (txtScheduledMessage.getText().toString().length() == 0) {
            event.message = "-";
        } else {
            event.message = txtScheduledMessage.getText().toString();
        }
        // The result is set before super.onBackPressed finishes the activity, which is when the
        // list receives it.
        Bundle conData = new Bundle();
        conData.putParcelable("con", event);
        conData.putInt("con_pos", eventPosition);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void updateActionLayout(ScheduledEvent.ActionType actionType) {
        if (actionType == ScheduledEvent.ActionType.CALL) {
            lytMessages.setVisibility(View.GONE);
            lytCall.setVisibility(View.VISIBLE);
        } else {
            lytMessages.setVisibility(View.VISIBLE);
            lytCall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
        // Only the time-of-day fields change and the date stays. An event created today at
        // 12:00:00 and set to 08:15:00 becomes today at 08:15:00, even if that time has already
        // passed.
        event.triggerTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        event.triggerTime.set(Calendar.MINUTE, minute);
        event.triggerTime.set(Calendar.SECOND, second);
        txtEventTime.setText(timeFormat.format(event.triggerTime.getTime()));
    }
}
