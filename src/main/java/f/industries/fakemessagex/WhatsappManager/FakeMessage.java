/*
 * Holds one chat message as a Serializable value: text or media path, type, author id, read
 * status, star flag, an optional reply link, and a display time. The constructor stamps the time
 * as a zero-padded 24-hour "HH:mm" string, and getFormattedTime can render it as 12-hour.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.Context;

import f.industries.fakemessagex.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FakeMessage implements Serializable {
    /**
     * isAudio treats both AUDIO and CUSTOM_AUDIO as audio.
     */
    public static enum MessageType {TEXT, IMAGE, AUDIO, VIDEO, OTHER, CUSTOM_AUDIO}

    public String text;
    public String mediaPath;
    public int readStatus = 0;
    public int authorId = 0;
    public MessageType type = MessageType.TEXT;
    private int id;
    private boolean starred = false;
    private int replyToId = 0;
    /**
     * The message being replied to; because it is a FakeMessage field, serializing this message
     * also serializes its parent.
     */
    private FakeMessage parent = null;
    /**
     * Kept as display text rather than a Calendar, so setTime can store any string, including
     * "--:--".
     */
    private String time;

    public FakeMessage(MessageType mType) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Zero-pads both parts, so 9:05 becomes "09:05", the form getFormattedTime parses with
        // "HH:mm".
        time = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
        this.type = mType;
    }

    /**
     * Builds the "no messages" row with author 1 and time "--:--"; that time fails to parse, so
     * getFormattedTime returns it unchanged.
     */
    public static FakeMessage createPlaceholder(Context context) {
        FakeMessage m = new FakeMessage(MessageType.TEXT);
        m.setText(context.getString(R.string.no_messages));
        m.setAuthorId(1);
        m.setTime("--:--");
        return m;
    }

    public int getId() {
        return id;
    }

    /**
     * When is24Hour is false, the stored 24-hour "HH:mm" is converted to 12-hour with an am/pm
     * marker and a leading zero is dropped, for example "09:05" gives "9:05" plus the marker. If
     * parsing fails, the stored string is returned as is.
     */
    public String getFormattedTime(boolean is24Hour) {
        String temp = time;
        if (!is24Hour) {
            try {
                // No Locale is given, so the am/pm marker follows the device's default locale.
                DateFormat f = new SimpleDateFormat("HH:mm");
                DateFormat f2 = new SimpleDateFormat("hh:mm a");
                Date d = f.parse(temp);
                temp = f2.format(d);
                if (temp.startsWith("0")) {
                    temp = temp.substring(1);
                }
            } catch (Exception ignored) {
            }
        }
        return temp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent(FakeMessage parent) {
        this.parent = parent;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReplyToId(int replyToId) {
        this.replyToId = replyToId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public boolean isAudio() {
        return this.type == MessageType.AUDIO || this.type == MessageType.CUSTOM_AUDIO;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public int getReplyToId() {
        return this.replyToId;
    }

    public FakeMessage getParent() {
        return this.parent;
    }
}
