/*
 * Plain holder for the views and data of one status row: thumbnail, name and time labels, a viewer
 * list with its adapter and count, the owning conversation and a set of progress bars.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.util.ArrayList;

public class StatusHolder {

    public ImageView thumbnail;
    public TextView nameText;
    public TextView timeText;
    public ListView list;
    public TextView countText;
    public Conversation contact = null;
    public StatusSeenAdapter adapter;
    public ArrayList<RoundCornerProgressBar> progressBars;

}
