/*
 * Holds one chat's display data (contact name, picture and background paths, status, phone, last
 * seen, unread count and read status) together with its list of messages, as a Serializable bean.
 * ConversationDatabase fills it through the setters when reading a row and reads it back through
 * the getters when inserting or updating. getLastMessage and getLastSeenText turn the stored
 * values into what a list or header shows. The defaults for name, number, number type and last
 * seen are read from string resources through MainActivity.appContext whenever an instance is
 * built, so that context has to be set before any Conversation is created.
 */
package f.industries.fakemessagex.WhatsappManager;

import android.content.Context;

import f.industries.fakemessagex.MainActivity;
import f.industries.fakemessagex.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

//Qui si tiene il modulo della vera e propria conversazione tra 2 o più contati
public class Conversation implements Serializable
{
    /**
     * Starts at -1, the same value the creatorId column uses as its default.
     */
    private int creatorId=-1;
    public String friendName = MainActivity.appContext.getString(R.string.default_user_name);
    public ArrayList<FakeMessage> messages;
    public String userPictureUrl;
    public String backgroundImageUrl;
    public String statusDate = "";
    public String statusText = "";
    /**
     * Any value above 0 makes isGroup true; ConversationDatabase stores it in the isGroup column.
     */
    public int groupFlag = 0;
    public String phoneNumber = MainActivity.appContext.getString(R.string.default_number);
    public String phoneType = MainActivity.appContext.getString(R.string.default_number_type);
    private int unreadCount = 0;
    private int readStatus = 0;
    /**
     * When true, lastSeen is read as an "HH:mm" time by getLastSeenText; when false, the text is
     * shown as it is.
     */
    private boolean lastSeenIsTime = false;
    private String lastSeen = MainActivity.appContext.getString(R.string.default_last_seen);
    /**
     * Stays null until getConversations sets it to the row id; updateConversation uses it to pick
     * the row to overwrite.
     */
    public Integer conversationId;

    //valore massimo del campo type tra i messaggi della conversazione
    public int maxMessageType=1;

    //costruttore
    public Conversation(){
    }
    public int getCreatorId() {
        return creatorId;
    }
    /**
     * Falls back to a placeholder for both a null list and an empty one, so callers always get a
     * message object to display.
     */
    public FakeMessage getLastMessage(Context ctx) {
        //se non ho nessun messaggio ritorno un placeholder
        if(messages == null) {
            return FakeMessage.createPlaceholder(ctx);
        }  else if(messages.size() == 0) {
            return FakeMessage.createPlaceholder(ctx);
        }
        //ritorno l'ultimo messaggio
        return messages.get(messages.size() - 1);
    }
    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }
    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
    public void setLastSeen(String lastSeen, boolean lastSeenIsTime) {
        this.lastSeen = lastSeen;
        this.lastSeenIsTime = lastSeenIsTime;
    }

    public void setMessages(ArrayList<FakeMessage> messages) {
        this.messages = messages;
    }
    public void setUnknown(boolean unknown) {
        this.unknown = unknown;
    }
    /**
     * Both times are parsed with "HH:mm" only, so they land on the same epoch day and the
     * comparison is by time of day. For example, at 09:15 a lastSeen of "22:40" is later than now
     * and counts as yesterday, while "08:00" counts as today. If lastSeen is not in that format,
     * parsing throws, the exception is swallowed and the today wording is used.
     */
    public String getLastSeenText(Context ctx) {
        String lastSeenText = lastSeen;
        if(lastSeenIsTime) {
            boolean isYesterday = false;
            try {
                SimpleDateFormat formatter= new SimpleDateFormat ("HH:mm");
                Date today = Calendar.getInstance().getTime();
                Date checkDate = formatter.parse(lastSeen);
                // Formatting and re-parsing drops today's date, so only hours and minutes are
                // compared with checkDate.
                today = formatter.parse(formatter.format(today));
                isYesterday = today.before(checkDate);
            } catch (Exception e) {}

            if(isYesterday) {
                lastSeenText = String.format(ctx.getString(R.string.last_seen_yesterday), lastSeen);
            } else {
                lastSeenText = String.format(ctx.getString(R.string.last_seen_today), lastSeen);
            }
        }

        return lastSeenText;
    }
    public void setReadStatus(int s) {
        readStatus = s;
    }
    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }
    public boolean isUnknown() {
        return unknown;
    }
    /**
     * Stored as 1 or 0 in the isUnknown column by ConversationDatabase.
     */
    private boolean unknown = false;
    public int getReadStatus() {
        return readStatus;
    }
    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }
    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }
    public void setUnreadCount(int count) {
        unreadCount = count;
    }
    public String getFriendName() {
        return friendName;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public String getLastSeen() {
        return lastSeen;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public ArrayList<FakeMessage> getMessages() {
        return messages;
    }
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
    public String getUserPictureUrl() {
        return userPictureUrl;
    }
    public String getStatusDate() {
        return statusDate;
    }
    public String getStatusText() {
        return statusText;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getPhoneType() {
        return phoneType;
    }
    public int getGroupFlag() {
        return groupFlag;
    }
    public boolean isGroup() {
        return groupFlag > 0;
    }
    public boolean isLastSeenTime() {
        return lastSeenIsTime;
    }
    public int getUnreadCount() {
        return unreadCount;
    }
}
