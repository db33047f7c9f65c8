/*
 * List adapter for status images that serves two screens. It is built with either a
 * StaManagerActivity or a StaFriendEditActivity, and every row action goes to whichever one is
 * non-null. Each row shows the thumbnail and formatted time, with a button to change the time
 * through a time picker and another to delete after confirmation. The seen button appears only on
 * the manager screen. Rows are recycled through a view holder kept in each row's tag.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.Manager;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiManager;

import f.industries.fakemessagex.R;

import f.industries.fakemessagex.WhatsappManager.Sta.StaItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StaManagerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StaListAdapter extends ArrayAdapter<StaItem> {

    StaManagerActivity managerActivity;
    StaFriendEditActivity friendActivity;
    /**
     * Fixed HH:mm format, used only to parse the time picker's output back into a Date.
     */
    DateFormat timeFormat;
    /**
     * Taken from whichever activity is set; it stays false when both are null.
     */
    private boolean is24Hour;

    public StaListAdapter(Context context, List<StaItem> objects, StaManagerActivity m, StaFriendEditActivity f) {
        super(context, 0, objects);
        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());

        managerActivity = m;
        friendActivity = f;

        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        if(managerActivity != null){
            is24Hour = android.text.format.DateFormat.is24HourFormat(managerActivity.getApplicationContext());
        }else if(friendActivity != null){
            is24Hour = android.text.format.DateFormat.is24HourFormat(friendActivity.getApplicationContext());
        }
    }

    public View buildView(final int position, View v, ViewGroup parent){

        RowViewHolder holder;
        // A new row is inflated only when there is none to reuse. The holder caches the row's
        // child views in its tag, so recycled rows skip the lookups.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.my_sta_data_row, null);

            holder = new RowViewHolder();
            holder.thumbnail = (ImageView) v.findViewById(R.id.imgSta);
            holder.editTimeButton = (ImageView) v.findViewById(R.id.btnEditTime);
            holder.seenButton = (ImageView) v.findViewById(R.id.btnSeenStatus);
            holder.deleteButton = (ImageView) v.findViewById(R.id.btnDeleteSta);
            holder.timeText = (TextView) v.findViewById(R.id.txtStaWhen);
            v.setTag(holder);
        }else {
            holder = (RowViewHolder) v.getTag();
        }

        final StaItem item = getItem(position);
        holder.timeText.setText(item.formatTime(is24Hour));

        Glide.with(getContext())
                .load(item.getPath())
                .error(R.drawable.warning_icon)
                .crossFade()
                .thumbnail(0.2f)
                .skipMemoryCache(true)
                .into(holder.thumbnail);


        // Hidden on the friend screen. An adapter never switches mode, so a recycled row never
        // needs the button shown again.
        if(managerActivity == null){
            holder.seenButton.setVisibility(View.GONE);
        }

        holder.editTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker starts at the status's own time when that can be read, otherwise at
                // the current time.
                final Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);

                try{
                    // Reads the 24-hour form; for example, 21:07 gives 21 and 7. An unset time
                    // formats as 00:00, so the picker then starts at midnight rather than at the
                    // current time.
                    hour = Integer.parseInt(item.formatTime(true).split(":")[0]);
                    minute = Integer.parseInt(item.formatTime(true).split(":")[1]);
                }catch (Exception ex){

                }

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

                        // Zero-padded HH:mm so that timeFormat can parse it; for example, 7 and 5
                        // give 07:05.
                        String strTime = (hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "";
                        strTime = strTime + ':';
                        strTime = (minuteOfHour < 10) ? strTime + "0" + minuteOfHour : strTime + minuteOfHour;
                        try{

                            Date selected = timeFormat.parse(strTime);
                            StaItem entry = StaListAdapter.this.getItem(position);

                            // The item's own Calendar is changed in place. The parsed Date carries
                            // only hour and minute, and its other fields take the parser's
                            // defaults.
                            Calendar selectedCal = entry.getTime();
                            selectedCal.setTime(selected);
                            item.setTime(selectedCal);
                        }catch (Exception ex){
                            // If parsing fails, the status simply takes the current time.
                            item.setTime(Calendar.getInstance());
                        }

                        // The edited item then goes to the manager's or the friend screen's
                        // updateStatus, which saves and re-sorts it.
                        if(managerActivity != null){
                            managerActivity.updateStatus(item);
                        }else if(friendActivity != null){
                            friendActivity.updateStatus(item);
                        }

                    }
                }, hour, minute,true);

                mTimePicker.show();

            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion happens only after the user confirms; choosing no just closes the
                // dialog.
                new MaterialStyledDialog.Builder(getContext())
                        .setIcon(R.drawable.warning_icon)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(getContext().getResources().getString(R.string.warning))
                        .setDescription(getContext().getResources().getString(R.string.sure_to_delete))
                        .setCancelable(true)
                        .setPositive(getContext().getResources().getString(android.R.string.yes)
                                , new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                        // Sends the delete to whichever screen owns this adapter.
                                        if(managerActivity != null){
                                            managerActivity.deleteStatus(item);
                                        }else if(friendActivity != null){
                                            friendActivity.deleteStatus(item);
                                        }

                                        dialog.dismiss();
                                    }
                                }
                        )
                        .setNegative(getContext().getResources().getString(android.R.string.no)
                                , new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .build().show();

            }
        });
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All row building lives in buildView.
        return buildView(position, convertView,parent);
    }


    /**
     * Child views of one row, stored in the row's tag for reuse.
     */
    private class RowViewHolder {
        public ImageView thumbnail;
        public TextView timeText;
        public ImageView seenButton;
        public ImageView editTimeButton;
        public ImageView deleteButton;
    }
}
