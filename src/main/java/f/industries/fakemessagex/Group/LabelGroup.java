/*
 * Keeps GroupLabel objects keyed by label id under one group id. getById returns the label stored
 * under a key, or null when that key is absent.
 */
package f.industries.fakemessagex.Group;

import android.util.SparseArray;

public class LabelGroup {
    public int id;

    public SparseArray<GroupLabel> items;

    public LabelGroup(int id) {
        this.id = id;
        this.items = new SparseArray<>();
    }

    public GroupLabel getById(int id) {
        if (this.items.indexOfKey(id) > -1) {
            return this.items.get(id);
        }

        return null;
    }
}
