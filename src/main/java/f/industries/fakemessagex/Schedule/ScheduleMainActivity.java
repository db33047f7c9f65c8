/*
 * Lists scheduled call or message events for one-to-one conversations and keeps their alarms in
 * step with that list. onCreate loads the events from EventDatabase for the non-group
 * conversations passed in the "convlist" extra and shows them through a ScheduleAdapter. Tapping a
 * row, or creating an event from the menu, opens ScheduledEventManagerActivity with request code
 * 1508. onActivityResult writes back an edited event or drops a removed one, and removeEvent
 * cancels, deletes and removes. Each change ends in refreshList, which updates the empty-state
 * text, notifies the adapter and re-arms the TIME alarms.
 */
package f.industries.fakemessagex.Schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.adapter.ChatListAdapter;
import f.industries.fakemessagex.adapter.ScheduleAdapter;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.EventDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleMainActivity extends AppCompatActivity {
    @Bind(R.id.txtNoScheduledEvents)
    TextView txtNoScheduledEvents;
    @Bind(R.id.lstScheduledEvents)
    ListView lstScheduledEvents;

    ScheduleAdapter scheduledEventAdapter;
    ChatListAdapter conversationAdapter;
    EventDatabase whatsappManager;
    /**
     * The adapter is built on this same list, so adding or removing here and then calling
     * notifyDataSetChanged is how rows change. Indexes in this list are the "con_pos" values sent
     * to the editor and read back from it.
     */
    ArrayList<ScheduledEvent> scheduledEvents;
    /**
     * Used here only to call cancelAlarm and scheduleAlarm, with the application context.
     */
    private ScheduleBroadcastReceiver broadcastReceiver;
    ArrayList<Conversation> conversations;

    /**
     * Cancelling the alarm and deleting by id both read the element at adapterPosition, so the
     * list removal has to come last.
     */
    public void removeEvent(int adapterPosition) {
        // A position past the end (for example 3 in a list of 3) deletes nothing and only
        // refreshes the screen.
        if (adapterPosition >= scheduledEvents.size()) {
            refreshList(true);
        } else {
            broadcastReceiver.cancelAlarm(getApplicationContext(), scheduledEvents.get(adapterPosition));
            whatsappManager.deleteEvent(scheduledEvents.get(adapterPosition).id);
            scheduledEvents.remove(adapterPosition);
            refreshList(true);
        }
    }

    /**
     * Every TIME event is cancelled and then scheduled again on each refresh under its own id,
     * so each event keeps exactly one alarm; the recharge flag is not read.
     */
    public void refreshList(boolean recharge) {
        // The empty-state toggle is skipped when the view field is null; the adapter and alarms
        // are still refreshed.
        if (txtNoScheduledEvents != null) {
            if (scheduledEvents.size() == 0) {
                txtNoScheduledEvents.setVisibility(View.VISIBLE);
            } else {
                txtNoScheduledEvents.setVisibility(View.GONE);
            }
        }
        scheduledEventAdapter.notifyDataSetChanged();
        for (ScheduledEvent e : scheduledEvents) {
            // Only TIME events get alarms here, and events with a MESSAGE trigger are passed over.
            if (e.triggerType == ScheduledEvent.TriggerType.TIME) {
                broadcastReceiver.cancelAlarm(getApplicationContext(), e);
                broadcastReceiver.scheduleAlarm(getApplicationContext(), e);
            }
        }
    }
    /**
     * Caso venha do ativity manager significa que pode ter alterado uma info previamente adicionada
     * Cancelamos o alarme antigo e colocamos um novo
     * Evento alterado -> cancelar alarme + salvar
     * Evento removido -> remover da lista e atualizar lista
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
        // Both launches of the editor use 1508. RESULT_OK carries the edited event in "con" and
        // its slot in "con_pos".
        if (requestCode == 1508) {
            if (resultCode==RESULT_OK) {
                ScheduledEvent result = intent.getParcelableExtra("con");
                int eventPosition = intent.getIntExtra("con_pos", 0);
                // The old alarm is cancelled using the list entry before it is replaced. The
                // edited copy then takes the same slot, so other positions stay valid, and
                // refreshList arms it at its new time.
                broadcastReceiver.cancelAlarm(getApplicationContext(),scheduledEvents.get(eventPosition));
                scheduledEvents.remove(eventPosition);
                scheduledEvents.add(eventPosition,result);
                whatsappManager.updateEvent(result);
                refreshList(true);
            }
        }
        if (requestCode == 1508) {
            // 1415 is the result the editor sets when its EventBus handler runs. The row at the
            // returned position is removed from the list, and the remaining TIME events are
            // re-armed.
            if (resultCode == 1415) {
                int eventPosition = intent.getIntExtra("con_pos", 0);
                scheduledEvents.remove(eventPosition);
                refreshList(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_main);
        ButterKnife.bind(this);
        EmojiManager.install(new EmojiOneProvider());

        // getSupportActionBar can return null when the theme has no action bar. Catching the
        // exception lets the screen open without the up button.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ignored) {

        }
        whatsappManager = EventDatabase.getInstance(getApplicationContext());
        broadcastReceiver = new ScheduleBroadcastReceiver();
        conversations = new ArrayList<>();


        // Only non-group conversations are kept, so both the events loaded below and the
        // conversation picker in the menu work with one-to-one chats.
        ArrayList<Conversation> tmp = (ArrayList<Conversation>) getIntent().getSerializableExtra("convlist");
        for (Conversation c : tmp) {
            if (c.isGroup()==false){
                conversations.add(c);
            }
        }

        conversationAdapter = new ChatListAdapter(getApplicationContext(),conversations);



        scheduledEvents = whatsappManager.loadEvents(conversations);
        scheduledEventAdapter = new ScheduleAdapter(this, scheduledEvents,this);
        lstScheduledEvents.setAdapter(scheduledEventAdapter);
        // Arms alarms for the TIME events just loaded, because refreshList cancels and reschedules
        // each of them.
        refreshList(false);
        lstScheduledEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent newActivity = new Intent(getApplicationContext(), ScheduledEventManagerActivity.class);
                // The row's event and its position are both sent, so the result can be written
                // back into the same slot.
                newActivity.putExtra("con", scheduledEventAdapter.getEvent(position));
                newActivity.putExtra("con_pos", position);
                startActivityForResult(newActivity, 1508);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scheduler_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Picking a conversation creates a CALL event with a TIME trigger and an empty
            // message, saves it, adds it to the list and opens the editor on it.
            case R.id.actionAddSchedule:
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(this);
                    adb.setIcon(R.drawable.ic_account_circle_black_24dp);
                    adb.setTitle(R.string.select_conversation);
                    adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.setAdapter(conversationAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the hour, minute and second are set. At 09:30 this gives today
                            // at 12:00:00, and the milliseconds keep their current value.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 12);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);

                            Conversation si = conversationAdapter.getChat(which);
                            ScheduledEvent newEv = new ScheduledEvent();
                            newEv.chatId = si.conversationId;
                            newEv.conversation = si;
                            newEv.message = "";
                            newEv.triggerTime =calendar;
                            newEv.actionType=ScheduledEvent.ActionType.CALL;
                            newEv.triggerType= ScheduledEvent.TriggerType.TIME;
                            whatsappManager.insertEvent(newEv);
                            // The id is read with getLastId right after insertEvent so that later
                            // updateEvent and deleteEvent calls can address this row.
                            newEv.id = whatsappManager.getLastId();
                            scheduledEvents.add(newEv);
                            // This arms the new event's alarm before the editor opens. A RESULT_OK
                            // return later cancels it and arms the edited time.
                            refreshList(false);
                            Intent newActivity = new Intent(getApplicationContext(), ScheduledEventManagerActivity.class);
                            // The new event was appended, so its index is size()-1. With two
                            // events already listed, it sits at index 2.
                            newActivity.putExtra("con", scheduledEventAdapter.getEvent(scheduledEvents.size()-1));
                            newActivity.putExtra("con_pos", scheduledEvents.size()-1);
                            startActivityForResult(newActivity, 1508);
                        }
                    });
                    adb.show();
            return super.onOptionsItemSelected(item);
            }
        return super.onOptionsItemSelected(item);
    }





}
