/*
 * Plain holder for the views and data of one status page: image and date label, a viewer list
 * with its adapter and two counts, the owning conversation and a set of progress bars.
 */
package f.industries.fakemessagex.WhatsappManager.Sta;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import f.industries.fakemessagex.WhatsappManager.Conversation;

import java.util.ArrayList;

public class StatusHolder {

    public ImageView imageView;
    public TextView viewCountView;
    public TextView dateView;
    public ListView seenList;
    public TextView seenCountView;
    public Conversation conversation = null;
    public StatusSeenAdapter seenAdapter;
    public ArrayList<RoundCornerProgressBar> progressBars;

}
