/*
 * Feeds the icon grid of the shortcut configure screen. Each row shows one drawable resource id
 * from the list and gets a blue_Seen background when its position equals selectedIndex. The owning
 * activity writes selectedIndex and calls notifyDataSetChanged; the shortcut code later reads the
 * same index back.
 */
package f.industries.fakemessagex.Widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import f.industries.fakemessagex.R;

import java.util.ArrayList;

public class IconPickerAdapter extends ArrayAdapter {

    private ArrayList<Integer> icons;
    private Context context;
    /**
     * Public so the activity can set it on a tap and read it when building the shortcut; 0
     * preselects the first icon.
     */
    public int selectedIndex = 0;

    public IconPickerAdapter(Context context, ArrayList<Integer> icons) {
        super(context, 0, icons);
        this.context = context;
        this.icons = icons;
    }

    public Integer getIcon(int position){
        return icons.get(position);
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return getIcon(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.icon_widget_list_row, parent, false);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.imgWidgetIcon);
        // Only one position matches at a time, so exactly one row is highlighted while the index
        // is in range.
        if (position == selectedIndex) {
            img.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_Seen));
        }
        else{
            // Clearing the background matters because convertView may be a recycled row that was
            // last bound as the selected one.
            img.setBackground(null);
        }
        // Each list entry is a drawable resource id and is loaded directly from that id.
        img.setImageDrawable(ContextCompat.getDrawable(context, getIcon(position)));

        return convertView;
    }
}
