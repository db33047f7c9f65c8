package f.industries.fakemessagex.Utils;

import android.util.SparseArray;
import android.widget.BaseAdapter;

import f.industries.fakemessagex.Group.GroupLabel;

// A list over group members, one row per entry of the array (read live, so later additions show).
public abstract class BaseListAdapter extends BaseAdapter {
    private SparseArray<GroupLabel> items;

    public void setUsers(SparseArray<GroupLabel> users) {
        items = users;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
