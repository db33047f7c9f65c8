/*
 * Holds one call log entry as plain public fields, which DatabaseHelper fills from and writes to
 * its table.
 */
package f.industries.fakemessagex.WhatsappManager;

import java.util.Calendar;

public class CallLog {
    public enum CallDirection {
        INCOMING,
        OUTGOING
    }

    public int callId;
    public Conversation contact;
    public int conversationId;
    public String duration;
    public boolean missed;
    public Calendar time;
    public CallDirection direction;
    /**
     * eventCount defaults to 1, so a new entry counts as a single event until it is set otherwise.
     */
    public int eventCount = 1;

}
