/*
 * Fills one list row per scheduled event with the friend's name, the trigger time and either the
 * message text or a call icon. A delete button on each row opens a yes/no dialog, and "yes" passes
 * the row's position to the owning activity's removeEvent. getView reuses recycled rows, so every
 * row field is set again on each call. getEvent and getItem read from the list given to the
 * constructor.
 */
package f.industries.fakemessagex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Schedule.ScheduleMainActivity;
import f.industries.fakemessagex.Schedule.ScheduledEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ScheduleAdapter extends ArrayAdapter {

    Context context;
    /**
     * Built once with a fixed 24-hour pattern, so a trigger at 2:05:09 PM always shows as
     * "14:05:09", whatever the device's 12/24-hour setting.
     */
    DateFormat timeFormat;
    ScheduleMainActivity activity;
    ArrayList<ScheduledEvent> events;

    public ScheduleAdapter(Context context, ArrayList<ScheduledEvent> events, ScheduleMainActivity activity) {
        super(context, 0, events);
        // Registers the EmojiOne provider with the emoji library each time an adapter is created.
        EmojiManager.install(new EmojiOneProvider());
        this.context = context;
        this.activity = activity;
        this.events = events;
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    public ScheduledEvent getEvent(int position) {
        // A position outside the list makes ArrayList throw IndexOutOfBoundsException.
        return events.get(position);
    }

    @Override
    public Object getItem(int i) {
        // Returns the same event as getEvent, so callers of the base adapter get ScheduledEvent
        // objects.
        return getEvent(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = inflater.inflate(R.layout.schedule_list_row, parent, false);
        }

        // Get the data item for this position
        final ScheduledEvent event = getEvent(position);

        // Lookup view for data population
        ImageView imgScheduleType = (ImageView) convertView.findViewById(R.id.imgScheduleType);
        TextView txtScheduleUserName = (TextView) convertView.findViewById(R.id.txtScheduleUserName);
        ImageView btnDeleteSchedule = (ImageView) convertView.findViewById(R.id.btnDeleteSchedule);
        TextView txtScheduleTime = (TextView) convertView.findViewById(R.id.txtScheduleTime);
        TextView txtScheduleText = (TextView) convertView.findViewById(R.id.txtScheduleText);

        // Populate the data into the template view using the data object

        txtScheduleUserName.setText(event.conversation.friendName);
        // Formats the trigger time's getTime() value with the fixed HH:mm:ss pattern.
        txtScheduleTime.setText(timeFormat.format(event.triggerTime.getTime()));
        txtScheduleText.setText(event.message);

        // Both branches set visibility because a recycled row may still carry the previous event's
        // state. INVISIBLE rather than GONE keeps the text's space in call rows.
        if (event.actionType == ScheduledEvent.ActionType.CALL) {
            txtScheduleText.setVisibility(View.INVISIBLE);
        } else {
            txtScheduleText.setVisibility(View.VISIBLE);
        }

        if (event.actionType == ScheduledEvent.ActionType.CALL) {
            imgScheduleType.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_24dp, null));
        } else {
            imgScheduleType.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.message_icon, null));
        }

        // A fresh listener is set on every bind, so a recycled row never keeps the position
        // captured for an earlier event.
        btnDeleteSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is removed until the positive button is pressed. "No" only dismisses the
                // dialog.
                new MaterialStyledDialog.Builder(context)
                        .setIcon(R.drawable.warning_icon)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(context.getResources().getString(R.string.warning))
                        .setDescription(context.getResources().getString(R.string.sure_to_delete))
                        .setNegative(context.getResources().getString(android.R.string.no), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositive(context.getResources().getString(android.R.string.yes), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Sends the position captured when the row was bound, not the
                                // event object, so the removal depends on the list order at that
                                // moment.
                                activity.removeEvent(position);
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
