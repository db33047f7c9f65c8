/*
 * Holds one scheduled action for a conversation: trigger type, action type, trigger time and
 * message. It travels between the schedule list and its editor as a Parcelable. writeToParcel and
 * the Parcel constructor must read and write the fields in the same order. The enums are stored as
 * ordinals, with -1 for null, and the Calendar and Conversation go through Java serialization.
 */
package f.industries.fakemessagex.Schedule;

import android.os.Parcel;
import android.os.Parcelable;

import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.util.Calendar;

public class ScheduledEvent implements Parcelable {
    public int id;
    public int chatId;
    public TriggerType triggerType;
    public ActionType actionType;

    public Calendar triggerTime;
    public String message;
    public Conversation conversation;

    public enum TriggerType {
        TIME, MESSAGE
    }


    public enum ActionType {
        MESSAGE, CALL,
    }

    public ScheduledEvent() {
        // explicit default constructor
    }

    protected ScheduledEvent(Parcel in) {
        id = in.readInt();
        chatId = in.readInt();
        final int tmpTriggerType = in.readInt();
        // Ordinals index into values(), so reordering the enum constants changes what an already
        // written parcel decodes to. A stored -1 comes back as null.
        triggerType = tmpTriggerType == -1 ? null : ScheduledEvent.TriggerType.values()[tmpTriggerType];
        final int tmpActionType = in.readInt();
        actionType = tmpActionType == -1 ? null : ScheduledEvent.ActionType.values()[tmpActionType];
        triggerTime = (Calendar) in.readSerializable();
        message = in.readString();
        conversation = (Conversation) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(chatId);
        dest.writeInt(triggerType == null ? -1 : triggerType.ordinal());
        dest.writeInt(actionType == null ? -1 : actionType.ordinal());
        dest.writeSerializable(triggerTime);
        dest.writeString(message);
        dest.writeSerializable(conversation);
    }

    public static final Parcelable.Creator<ScheduledEvent> CREATOR = new Parcelable.Creator<ScheduledEvent>() {
        @Override
        public ScheduledEvent createFromParcel(Parcel in) {
            return new ScheduledEvent(in);
        }

        @Override
        public ScheduledEvent[] newArray(int size) {
            return new ScheduledEvent[size];
        }
    };
}
