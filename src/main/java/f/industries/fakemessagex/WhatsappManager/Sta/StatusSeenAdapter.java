/*
 * Lists the viewers of a status: each row shows a contact's name, the seen time labelled today or
 * yesterday by StatusPagerAdapter.formatTime, and a round avatar. Rows are recycled through a
 * ViewHolder kept as the view's tag. With an editor attached, a row can be deleted or have its
 * time changed in a 24-hour time picker, and both actions go to the editor; without one these
 * buttons are hidden.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.transform.CircleTransform;
import f.industries.fakemessagex.WhatsappManager.Sta.Manager.MyStaSeenByEditActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class StatusSeenAdapter extends ArrayAdapter<StatusItem> {

    /**
     * Null makes the list read-only.
     */
    MyStaSeenByEditActivity editor;
    boolean is24Hour;
    public StatusSeenAdapter(Context context,
                             ArrayList<StatusItem> statuses,
                             MyStaSeenByEditActivity editor) {

        super(context, 0, statuses);
        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());
        is24Hour = DateFormat.is24HourFormat(getContext());
        this.editor = editor;
    }

    public View getRowView(int i, View v, ViewGroup p) {
        ViewHolder holder;

        // A row is inflated only when there is no view to reuse; its subviews are found once and
        // kept in the tag.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.layout_sta_seen_row, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) v.findViewById(R.id.imgSta);
            holder.nameView = (EmojiTextView) v.findViewById(R.id.txtStaName);
            holder.timeView = (TextView) v.findViewById(R.id.txtStaWhen);
            holder.editButton = (ImageView) v.findViewById(R.id.btnEditTime);
            holder.deleteButton = (ImageView) v.findViewById(R.id.btnDeleteSta);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Set on every bind, at 1.3 times the text size.
        holder.nameView.setEmojiSize((int) (holder.nameView.getTextSize() * 1.3));

        final StatusItem item = getItem(i);

        // Each item must have an owner; its name and picture path fill the row.
        holder.nameView.setText(item.getOwner().getFriendName());
        holder.timeView.setText(StatusPagerAdapter.formatTime(getContext(), item, is24Hour));

        Glide.with(getContext())
                .load(item.getOwner().getUserPictureUrl())
                .error(R.drawable.avatar)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransform(getContext())})
                .crossFade()
                .into(holder.avatar);

        // editing controls are only shown when an editor is attached
        if (this.editor != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.removeViewer(item);
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);

                    // The picker starts at the item's HH:mm time; if that cannot be split and
                    // parsed, it keeps the current time.
                    try {
                        String[] time = item.getTime(true).split(":");
                        hour = Integer.parseInt(time[0]);
                        minute = Integer.parseInt(time[1]);
                    } catch (Exception e) {

                    }

                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Zero-padded so the time stays HH:mm, the form formatTime parses;
                            // e.g. 9 and 5 become 09:05.
                            String current = (selectedHour < 10 ? "0" : "") + selectedHour + ":" + (selectedMinute < 10 ? "0" : "") + selectedMinute;
                            item.setTime(current);
                            // The item is changed in place first, then handed to the editor to
                            // save.
                            editor.persistViewer(item);
                        }
                    }, hour, minute, true);
                    mTimePicker.show();
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public View getView(int i, View v, ViewGroup p) {
        // Every row is built by getRowView.
        return getRowView(i, v, p);
    }

    /**
     * Views of one row, found once when it is inflated.
     */
    private class ViewHolder {
        public ImageView avatar;
        public EmojiTextView nameView;
        public TextView timeView;
        public ImageView editButton;
        public ImageView deleteButton;
    }
}
