/*
 * Schedules, cancels and handles alarms that replay a ScheduledEvent at its time of day.
 * scheduleAlarm and cancelAlarm build matching broadcast PendingIntents keyed by the event id,
 * with the marshalled event as an extra. onReceive unmarshals the event, posts it on the EventBus,
 * and then either opens the call screen or, for a message to a chat that is not currently open,
 * stores the text, raises the chat's unread count and shows a notification. The notification's
 * reply action comes back to this receiver without an event and opens that chat. After a received
 * event is handled, its row is deleted from the event database on a short-lived background thread.
 */
package f.industries.fakemessagex.Schedule;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import f.industries.fakemessagex.ChiamataActivity;
import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.ChatEvent;
import f.industries.fakemessagex.Utils.EventSerializer;
import f.industries.fakemessagex.WhatsappManager.Conversation;
import f.industries.fakemessagex.WhatsappManager.ConversationDatabase;
import f.industries.fakemessagex.WhatsappManager.EventDatabase;
import f.industries.fakemessagex.WhatsappManager.FakeMessage;
import f.industries.fakemessagex.WhatsappManager.MessageDatabase;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {

    /**
     * Draws an opaque oval filling the bitmap, then draws the source with SRC_IN so only pixels
     * inside the oval keep the image and the corners stay transparent; a non-square bitmap yields
     * an ellipse. The paint color is irrelevant because SRC_IN only uses the oval's alpha.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * Starts MainActivity in a new task, clearing any existing one, with the chat position under
     * "con_pos". The NEW_TASK flag is required when starting from the application context.
     */
    private void openConversation(Context context, int pos) {
        Intent browserIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        browserIntent.putExtra("con_pos", pos);
        context.getApplicationContext().startActivity(browserIntent);
    }

    /**
     * Opens ChiamataActivity in a new task with the conversation and scheduled set to true.
     */
    private void openCall(Context context, Conversation conversation) {
        Intent browserIntent = new Intent(context.getApplicationContext(), ChiamataActivity.class);
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        browserIntent.putExtra("con", conversation);
        browserIntent.putExtra("scheduled", true);
        context.getApplicationContext().startActivity(browserIntent);
    }

    private void showNotification(Context context, ScheduledEvent event) {
        // The reply broadcast carries an action but no "con" extra, which is what sends it down
        // onReceive's null-event branch.
        Intent intentReply = new Intent(context, ScheduleBroadcastReceiver.class);
        intentReply.setAction("rispondi");
        intentReply.putExtra("con_pos", event.chatId);
        // Request code 123 with FLAG_CANCEL_CURRENT replaces any earlier reply intent, so only the
        // latest chat id is delivered.
        PendingIntent pendingIntentReply = PendingIntent.getBroadcast(context, 123, intentReply, PendingIntent.FLAG_CANCEL_CURRENT);

        // Tapping the notification body opens MainActivity without a chat position.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        String title = event.conversation.getFriendName();
        // For groups the title is built from the event's string form instead of the friend name.
        if (event.conversation.isGroup())
            title = "BETA @ " + event;

        Bitmap icon = null;
        // Any failure here, including new File throwing on a null path, falls back to the message
        // icon.
        try {
            File imgFile = new File(event.conversation.getUserPictureUrl());

            if (imgFile != null && imgFile.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and height, a quarter of the pixels.
                options.inSampleSize = 2;
                icon = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            } else {
                icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_message_white_24dp);
            }
        } catch (Exception ex) {
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_message_white_24dp);
        }

        Bitmap iconR = makeCircular(icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(iconR)
                .setSmallIcon(R.drawable.ic_message_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(event.message);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setAutoCancel(true);

        mBuilder.addAction(R.drawable.ic_reply_black_24dp, context.getString(R.string.reply), pendingIntentReply);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 123 is shared, so a new scheduled message replaces the earlier
        // notification, and the reply path cancels by the same id.
        mNotificationManager.notify(123, mBuilder.build());
    }

    /**
     * Cancelling only works if this PendingIntent matches the scheduled one, with the same
     * receiver and the event's id as request code. Extras are ignored when PendingIntents are matched.
     */
    public void cancelAlarm(Context context, ScheduledEvent event) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, ScheduleBroadcastReceiver.class);
        i.putExtra("con", EventSerializer.marshall(event));

        // Same request code, target and flags as scheduleAlarm. AlarmManager removes any alarm
        // whose PendingIntent matches this one.
        PendingIntent pi = PendingIntent.getBroadcast(context, event.id, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pi);
    }

    /**
     * Only the time of day of triggerTime is used. E.g. for triggerTime 08:30 when it is 09:00
     * now, the date is set to today, 08:30 has passed, so the alarm fires tomorrow at 08:30.
     */
    public void scheduleAlarm(Context context, ScheduledEvent event) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, ScheduleBroadcastReceiver.class);
        // The event is marshalled before its Calendar is changed below, so the delivered copy
        // keeps its original date. time refers to the event's own Calendar, which is modified in
        // place.
        i.putExtra("con", EventSerializer.marshall(event));

        // A one-shot PendingIntent keyed by event.id, so scheduling the same id again replaces the
        // earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, event.id, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Calendar time = event.triggerTime;

        // Fire at the event's time of day, today or tomorrow if already past
        Calendar today = Calendar.getInstance();
        time.set(Calendar.YEAR, today.get(Calendar.YEAR));
        time.set(Calendar.MONTH, today.get(Calendar.MONTH));
        time.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));

        if (System.currentTimeMillis() > time.getTimeInMillis())
            time.add(Calendar.DAY_OF_MONTH, 1);

        // RTC_WAKEUP wakes the device. On newer Android versions set() may deliver the alarm
        // inexactly.
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while onReceive works; both branches release
        // it.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fakemessages");
        wl.acquire();

        // A null event is handled only as a possible reply action; any other intent without an
        // event just releases the lock.
        final ScheduledEvent event = EventSerializer.unmarshall(intent.getByteArrayExtra("con"), ScheduledEvent.CREATOR);

        if (event == null) {
            if ("rispondi".equals(intent.getAction())) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(123);
                // Opens the chat at the position carried by the reply intent, or -1 if none was
                // set.
                openConversation(context, intent.getIntExtra("con_pos", -1));
            }

            wl.release();
        } else {
            // Every received event is posted on the bus before the type-specific handling.
            EventBus.getDefault().post(event);

            if (event.actionType == ScheduledEvent.ActionType.CALL) {
                openCall(context, event.conversation);
            } else if (event.actionType == ScheduledEvent.ActionType.MESSAGE) {
                // The sticky Integer on the EventBus is treated as the id of the chat currently
                // open. If it equals the event's chat, no notification or stored message is
                // created here; only the NEW_MESSAGE event is posted.
                Integer openChatId = EventBus.getDefault().getStickyEvent(Integer.class);

                if (openChatId == null || openChatId != event.chatId) {
                    showNotification(context, event);
                    MessageDatabase db = MessageDatabase.getInstance(context.getApplicationContext());
                    FakeMessage dbMessage = new FakeMessage(FakeMessage.MessageType.TEXT);
                    dbMessage.setReadStatus(2);
                    dbMessage.setText(event.message);
                    dbMessage.setAuthorId(1);

                    // The insert runs in an explicit transaction on the writable database and is
                    // committed by setTransactionSuccessful before endTransaction.
                    db.getWritableDatabase().beginTransaction();
                    db.insertMessage(event.chatId, dbMessage);
                    db.getWritableDatabase().setTransactionSuccessful();
                    db.getWritableDatabase().endTransaction();

                    ConversationDatabase.getInstance(context.getApplicationContext()).incrementUnreadCount(event.chatId);
                }

                // Posted for every message event, whether or not the message was stored above.
                EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.NEW_MESSAGE, event.chatId));
            }

            // onReceive runs on the main thread, so the deletion is posted to a fresh
            // HandlerThread to run away from it.
            final HandlerThread databaseProviderThread = new HandlerThread("databaseHandler");
            databaseProviderThread.start();
            Handler handler = new Handler(databaseProviderThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventDatabase.getInstance(context.getApplicationContext()).deleteEvent(event.id);
                    // The thread ends once the deletion has run.
                    databaseProviderThread.quit();
                }
            });

            // The wake lock is released right after posting, so it does not cover the background
            // deletion.
            wl.release();
        }
    }
}
