/*
 * Keeps a local SQLite log of calls in the "logchiamate" table of "dbchiamate.db". insertCall
 * flattens a CallLog into a row, storing the direction as its enum ordinal, the missed flag as 0
 * or 1 and the time as formatted text. loadCalls reverses this for the newest 50 rows and links
 * each row to its Conversation by id. Rows whose conversation is not in the list passed in are
 * deleted while loading, so that list must hold every conversation whose calls should be kept.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Callers share one helper because getInstance creates it lazily under the class lock; the
     * public constructor still allows separate instances.
     */
    private static DatabaseHelper instance = null;
    /**
     * insertCall writes times with this pattern and loadCalls parses them back with it. If the
     * pattern changes, rows written earlier fail to parse and fall back to the current time.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM, HH:mm:ss", Locale.getDefault());

    /**
     * synchronized prevents two threads that race on the first call from creating two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        // This uses schema version 1 with no cursor factory. onCreate builds the table the first
        // time the file is opened.
        super(context, "dbchiamate.db", null, 1);
    }

    public long insertCall(CallLog c) {
        ContentValues data = new ContentValues();

        data.put("convId", c.conversationId);
        data.put("callDuration", c.duration);
        // Storing ordinal() ties saved rows to the enum order, with INCOMING as 0 and OUTGOING as
        // 1. Reordering or inserting constants changes the meaning of existing rows.
        data.put("callDirection", c.direction.ordinal());
        data.put("isMissed", c.missed ? 1 : 0);
        // c.time must be non-null. A call at 14:07:09 on 5 March is stored as "05-03, 14:07:09".
        data.put("callTime", dateFormat.format(c.time.getTime()));
        data.put("eventCount", c.eventCount);

        // insert returns the new row id, or -1 if the row could not be inserted.
        return this.getWritableDatabase().insert("logchiamate", null, data);
    }

    public ArrayList<CallLog> loadCalls(ArrayList<Conversation> conversationList) {
        ArrayList<CallLog> calllog = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come newest first by autoincrement id, capped at 50. Rows deleted below still count
        // toward the 50, so fewer events may be returned.
        Cursor cur = db.rawQuery("SELECT * FROM `logchiamate` ORDER BY `id` DESC LIMIT 50", null);

        if (cur.moveToFirst()) {
            do {
                int callId = cur.getInt(cur.getColumnIndex("id"));
                int convId = cur.getInt(cur.getColumnIndex("convId"));
                String callDuration = cur.getString(cur.getColumnIndex("callDuration"));
                int callDirectionId = cur.getInt(cur.getColumnIndex("callDirection"));
                boolean isMissed = cur.getInt(cur.getColumnIndex("isMissed")) == 1;
                String timeString = cur.getString(cur.getColumnIndex("callTime"));
                int eventCount = cur.getInt(cur.getColumnIndex("eventCount"));
                Conversation conversation = null;

                for (Conversation c : conversationList) {
                    // This is a linear scan for each row, up to 50 passes over the conversation
                    // list. A null conversationId throws a NullPointerException on unboxing.
                    if (c.conversationId.intValue() == convId) {
                        conversation = c;
                        break;
                    }
                }

                if (conversation == null) {
                    //Clean up abandoned call log event
                    db.execSQL("DELETE FROM `logchiamate` WHERE `id`=" + callId + ";");
                    continue;
                }

                CallLog event = new CallLog();
                event.callId = callId;
                event.conversationId = convId;
                event.duration = callDuration;
                // values()[callDirectionId] throws ArrayIndexOutOfBoundsException for any stored
                // value other than 0 or 1, which aborts the whole load.
                event.direction = CallLog.CallDirection.values()[callDirectionId];
                event.missed = isMissed;
                event.contact = conversation;
                event.eventCount = eventCount;
                try {
                    // Malformed or null text throws, and the catch gives the event the current
                    // time, so the row is still listed rather than dropped.
                    Date dateObj = dateFormat.parse(timeString);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateObj);
                    event.time = cal;
                } catch (Exception e) {
                    event.time = Calendar.getInstance();
                }

                calllog.add(event);

            } while (cur.moveToNext());
        }

        cur.close();
        db.close();

        return calllog;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets the statement run harmlessly against a table that already exists.
        // Duration and time are stored as text; direction and the missed flag are stored as
        // integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `logchiamate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `convId` INTEGER ,`callDuration` VARCHAR, `callDirection` INTEGER , `isMissed` INTEGER, `callTime` VARCHAR, `eventCount` INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
