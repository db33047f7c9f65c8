/*
 * Stores scheduled events in one SQLite table, `eventi`, and rebuilds them against a list of live
 * conversations. Each event's enums are saved as their ordinals and its trigger time as "HH:mm:ss"
 * text, so only the time of day survives a round trip. loadEvents deletes any row whose
 * conversation is not in the given pool, so stale events are purged on load. The read methods
 * close the database when they finish; insert, update and delete leave it open.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.industries.fakemessagex.Schedule.ScheduledEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide instance handed out by getInstance.
     */
    private static EventDatabase instance = null;
    /**
     * Only hours, minutes and seconds are written, so a parsed value gets the default date of 1
     * January 1970 with the stored time of day.
     */
    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public EventDatabase(Context context) {
        // Database file "eventiS.db" at schema version 1; onUpgrade does nothing, so a version
        // change needs code there.
        super(context, "eventiS.db", null, 1);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one helper built from the first
     * caller's context.
     */
    public synchronized static EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    public int getLastId() {
        int result = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id descending with LIMIT 1, so the loop runs at most once; an empty table
        // leaves the result at 0.
        Cursor data = db.rawQuery("SELECT * FROM `eventi` ORDER BY `id` DESC LIMIT 1", null);
        if (data.moveToFirst()) {
            do {
                result = data.getInt(data.getColumnIndex("id"));
            } while (data.moveToNext());
        }
        data.close();
        db.close();

        return result;
    }

    /**
     * Returns the new row id, or -1 if SQLite reports an error; the event's own id field is not
     * updated here.
     */
    public long insertEvent(ScheduledEvent event) {
        ContentValues cv = new ContentValues();
        cv.put("convId", event.chatId);
        // Ordinals are stored, so reordering the enum constants changes how existing rows are read
        // back.
        cv.put("triggerType", event.triggerType.ordinal());
        cv.put("eventType", event.actionType.ordinal());
        cv.put("triggerTime", dateFormat.format(event.triggerTime.getTime()));
        cv.put("eventData", event.message);

        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("eventi", null, cv);
        return result;
    }

    /**
     * Each row is matched to a conversation by a linear scan of the pool; rows with no match are
     * deleted instead of being returned.
     */
    public ArrayList<ScheduledEvent> loadEvents(ArrayList<Conversation> pool) {
        ArrayList<ScheduledEvent> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM `eventi` ", null);
        if (data.moveToFirst()) {
            do {
                int id = data.getInt(data.getColumnIndex("id"));
                int convId = data.getInt(data.getColumnIndex("convId"));
                int triggerType = data.getInt(data.getColumnIndex("triggerType"));
                int eventType = data.getInt(data.getColumnIndex("eventType"));
                String timeString = data.getString(data.getColumnIndex("triggerTime"));
                String extra = data.getString(data.getColumnIndex("eventData"));

                Conversation parent = null;
                for (Conversation item : pool) {
                    if (item.conversationId == convId) {
                        parent = item;
                        break;
                    }
                }
                if (parent == null) {
                    // Deletes the orphaned row so it is not loaded again.
                    db.execSQL("DELETE FROM `eventi` WHERE `id`=" + id + ";");
                } else {
                    ScheduledEvent temp = new ScheduledEvent();
                    temp.id = id;
                    temp.chatId = convId;
                    // values()[ordinal] throws if a stored ordinal is outside the current enum
                    // range.
                    temp.triggerType = ScheduledEvent.TriggerType.values()[triggerType];
                    temp.actionType = ScheduledEvent.ActionType.values()[eventType];
                    temp.conversation = parent;
                    try {
                        // If the text is null or does not start with "HH:mm:ss", parsing fails and
                        // the catch falls back to the current time.
                        Date d = dateFormat.parse(timeString);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        temp.triggerTime = c;
                    } catch (Exception e) {
                        temp.triggerTime = Calendar.getInstance();
                    }
                    temp.message = extra;
                    result.add(temp);
                }
            } while (data.moveToNext());
        }
        data.close();
        db.close();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `eventi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `convId` INTEGER , `triggerType` INTEGER , `eventType` INTEGER, `triggerTime` VARCHAR, `eventData` VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * True only when a row with that id existed and was removed.
     */
    public boolean deleteEvent(int id) {
        SQLiteDatabase db = getReadableDatabase();
        int rezultat = db.delete("eventi", "`id`=" + id, null);
        return rezultat > 0;
    }

    /**
     * The row is chosen by event.id, and the column mapping matches insertEvent.
     */
    public void updateEvent(ScheduledEvent event) {
        ContentValues cv = new ContentValues();
        cv.put("convId", event.chatId);
        cv.put("triggerType", event.triggerType.ordinal());
        cv.put("eventType", event.actionType.ordinal());
        cv.put("triggerTime", dateFormat.format(event.triggerTime.getTime()));
        cv.put("eventData", event.message);
        SQLiteDatabase db = getWritableDatabase();
        db.update("eventi", cv, "`id`=" + event.id, null);
    }
}
