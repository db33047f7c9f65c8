/*
 * A ListView that always measures its height with an AT_MOST spec far beyond any screen size, so
 * it takes the full height of all its rows instead of scrolling inside its parent.
 */
package f.industries.fakemessagex.Group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class GroupListView extends ListView {
    public GroupListView(Context context) {
        super(context);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a practically unbounded height so every row is laid out
        int uiSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The parent's width spec passes through unchanged. Shifting by two keeps the size within
        // the low bits of a MeasureSpec, because the top two bits carry the mode.
        super.onMeasure(widthMeasureSpec, uiSpec);
    }
}
