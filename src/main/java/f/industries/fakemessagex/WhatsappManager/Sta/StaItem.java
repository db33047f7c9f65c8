/*
 * Serializable record of one status image: where its file lives, when it was posted, which
 * conversation owns it, its stored id and its list of viewers. Because it is Serializable, it can
 * travel between activities as an Intent extra. formatTime renders the timestamp for display in
 * either 24-hour or 12-hour form.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import f.industries.fakemessagex.WhatsappManager.Conversation;

public class StaItem implements Serializable{

    private Calendar time;
    private String path;
    private int position;
    private Conversation contact;
    private int id;
    /**
     * Starts empty rather than null, so callers can iterate it straight away. getSeenBy hands out
     * this same list object, and setSeenBy replaces it.
     */
    private ArrayList<StatusItem> seenBy = new ArrayList<StatusItem>();
    public boolean selected = false;
    public boolean seen = false;

    /**
     * Any failure, including an unset time, leaves the result at 00:00. In 12-hour form the
     * leading zero is dropped, so 09:05 PM becomes 9:05 PM.
     */
    public String formatTime(boolean is24Hour){
        String str = "00:00";
        if(is24Hour){
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                str = sdf.format(time.getTime());
            }catch (Exception ex){}
        }else{

            try{
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                str = sdf.format(time.getTime());
                if(str.startsWith("0")){
                    str = str.substring(1);
                }
            }catch (Exception ex){
                str = "00:00";
            }

        }

        return str;
    }

    public ArrayList<StatusItem> getSeenBy() {
        return seenBy;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContact(Conversation contact) {
        this.contact = contact;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSeenBy(ArrayList<StatusItem> seenBy) {
        this.seenBy = seenBy;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public Conversation getContact() {
        return contact;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }

    public Calendar getTime() {
        return time;
    }

    public int getId() {
        return id;
    }
}
