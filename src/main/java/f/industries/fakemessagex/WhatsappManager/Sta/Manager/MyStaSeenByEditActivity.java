/*
 * Screen for editing who has seen one status. It receives the status and the list of conversations
 * through the Intent and edits the status's own viewer list in place. Each change is mirrored into
 * StatusDatabase, and the list is handed back as the result when the user leaves. A viewer is
 * added by picking an eligible contact and then a time. viewerIds shadows the viewer list with
 * conversation ids, so a contact can appear at most once.
 */
package f.industries.fakemessagex.WhatsappManager.Sta.Manager;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiManager;

import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.StatusDatabase;
import f.industries.fakemessagex.WhatsappManager.Sta.StaItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StatusItem;
import f.industries.fakemessagex.WhatsappManager.Sta.StatusSeenAdapter;
import f.industries.fakemessagex.adapter.ChatListAdapter;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MyStaSeenByEditActivity extends AppCompatActivity {

    /**
     * The status being edited; its seenBy list is the same object as viewers.
     */
    StaItem entry;
    ArrayList<StatusItem> viewers;
    /**
     * Conversation ids of the current viewers. It lets addViewer refuse a duplicate without
     * scanning the viewer objects.
     */
    ArrayList<Integer> viewerIds;
    /**
     * Every conversation passed in. The add button filters it down to non-group contacts who are
     * not yet viewers.
     */
    ArrayList<Conversation> contacts;
    StatusSeenAdapter adapter;
    StatusDatabase storage;
    TextView emptyText;
    ListView seenByList;
    boolean is24Hour;

    /**
     * Shows the empty label when nobody has viewed the status. It then sorts viewers in place and
     * notifies the adapter, which reads the same list, so the new order appears on screen.
     */
    public void refreshViews(){
        if (viewers.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }

        StatusDatabase.sortViews(viewers);
        adapter.notifyDataSetChanged();
    }
    /**
     * Deletes the stored view by its order value, the key assigned in addViewer, before dropping
     * it from memory and redrawing.
     */
    public void removeViewer(StatusItem viewer) {
        storage.deleteView(viewer.getOrder());
        viewerIds.remove(viewer.getOwner().conversationId);
        viewers.remove(viewer);
        refreshViews();
    }
    /**
     * Ignores a contact that already views the status. Otherwise the view is stored first and its
     * order is then read back as the database's last id, so nothing else may insert between those
     * two calls. The flag here is false, whereas the status insert passes true.
     */
    public void addViewer(Conversation contact, String time) {
        if(!viewerIds.contains(contact.conversationId)){
            viewerIds.add(contact.conversationId);
            final StatusItem status = new StatusItem();
            status.setOwner(contact);
            status.setTime(time);
            // The view is linked to its status through the status id.
            status.setPosition(entry.getId());
            storage.insertView(status);
            status.setOrder(storage.getLastId(false));
            viewers.add(status);
            refreshViews();
        }
    }
    /**
     * Writes back a viewer that is already in the list, then re-sorts, since its changed fields
     * may move it.
     */
    public void persistViewer(StatusItem viewer) {
        storage.updateView(viewer);
        refreshViews();
    }


    @Override
    public void onBackPressed() {
        // Returns the edited viewer list under the key con with RESULT_OK. The database is already
        // up to date by this point.
        Intent i = new Intent();
        i.putExtra("con", viewers);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sta_seen_by_edit);

        EmojiManager.install(new com.vanniktech.emoji.one.EmojiOneProvider());
        
        // The action bar setup is wrapped so that a failure there does not stop the screen from
        // opening.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }catch (Exception ex){}

        storage = StatusDatabase.getInstance(getApplicationContext());
        // con carries the full conversation list and con_pos the status item, both as Serializable
        // extras.
        contacts = (ArrayList<Conversation>) getIntent().getSerializableExtra("con");
        entry = (StaItem) getIntent().getSerializableExtra("con_pos");

        is24Hour = DateFormat.is24HourFormat(MyStaSeenByEditActivity.this);
        viewerIds = new ArrayList<Integer>();
        // viewers is the status's own list, not a copy, so every add and remove also changes
        // entry.
        viewers = entry.getSeenBy();
        for(StatusItem item : viewers){
            // Seeds viewerIds from the viewers already stored with the status.
            viewerIds.add(item.getOwner().conversationId);
        }

        ImageView imgSta = (ImageView) findViewById(R.id.imgSta);
        Glide.with(MyStaSeenByEditActivity.this)
                .load(entry.getPath())
                .error(R.drawable.warning_icon)
                .crossFade()
                .thumbnail(0.2f)
                .into(imgSta);

        emptyText = (TextView) findViewById(R.id.txtNobody);
        TextView txtStaWhen = (TextView) findViewById(R.id.txtStaWhen);
        txtStaWhen.setText(entry.formatTime(is24Hour));
        FloatingActionButton btnAddUser = (FloatingActionButton) findViewById(R.id.btnAddUser);
        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only single contacts that are not yet viewers are offered, so each person can be
                // added once.
                final ArrayList<Conversation> filtered = new ArrayList<Conversation>();
                for(Conversation c : contacts){
                    if((!c.isGroup()) && (!viewerIds.contains(c.conversationId))){
                        filtered.add(c);
                    }
                }

                // When nobody is left to add, a warning dialog with a single Ok! button is shown
                // instead of the picker.
                if(filtered.size() == 0){

                    new MaterialStyledDialog.Builder(MyStaSeenByEditActivity.this)
                            .setIcon(R.drawable.warning_icon)
                            .setHeaderColor(R.color.warning_color)
                            .setTitle(getResources().getString(R.string.warning))
                            .setDescription(getResources().getString(R.string.no_more_conversations))
                            .setCancelable(false)
                            .setPositive("Ok!"
                                    , new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .build().show();
                }else{

                    final ChatListAdapter filteredAdapter = new ChatListAdapter(getApplicationContext(),filtered);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyStaSeenByEditActivity.this);
                    builder.setIcon(R.drawable.ic_account_circle_black_24dp);
                    builder.setTitle(R.string.select_conversation);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setAdapter(filteredAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // which indexes the filtered list the adapter was built from, not
                            // contacts.
                            final Conversation selected = filteredAdapter.getChat(which);

                            // The time picker opens at the current time of day and in 24-hour
                            // mode, whatever is24Hour says.
                            final Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int minute = cal.get(Calendar.MINUTE);

                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(MyStaSeenByEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                                    // Builds a zero-padded HH:mm string; for example, 9 and 5
                                    // become 09:05.
                                    String strTime = (hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "";
                                    strTime = strTime + ':';
                                    strTime = (minuteOfHour < 10) ? strTime + "0" + minuteOfHour : strTime + minuteOfHour;
                                    addViewer(selected, strTime);
                                }
                            }, hour, minute,true);
                            mTimePicker.show();

                            // The list dialog closes right away while the time picker stays open.
                            // The viewer is only added once a time is set.
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }
        });

        // A blank 50 dp footer is placed below the last viewer row.
        View footer = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)MainActivity.dpToPx(50,this));
        footer.setLayoutParams(layoutParams);

        seenByList = (ListView) findViewById(R.id.lstSeenBy);
        seenByList.addFooterView(footer);
        // The adapter shares the viewers list, so refreshViews only needs to notify it after a
        // change.
        adapter = new StatusSeenAdapter(this, viewers,this);
        seenByList.setAdapter(adapter);
        refreshViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            // Home behaves like back, so the result is set in both cases.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
