/*
 * Holds one viewer of a status: the Conversation that saw it, the seen time as a string, a
 * position, an order and a public seen flag. It is Serializable, and StatusSeenAdapter shows these
 * entries as rows and edits their time.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.io.Serializable;

public class StatusItem implements Serializable {
    private Conversation owner;
    private int position;
    /**
     * Kept exactly as given; the seen-by time picker writes it zero-padded as HH:mm, e.g. 09:05.
     */
    private String time;
    public boolean seen = false;
    private int order;

    public int getPosition() {
        return position;
    }

    public String getTime(boolean is24Hour) {
        return time;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOwner(Conversation owner) {
        this.owner = owner;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Conversation getOwner() {
        return owner;
    }
}
