/*
 * A CoordinatorLayout behavior that places a HeaderView against an AppBarLayout as the bar
 * scrolls. On each change of the bar it derives a 0-to-1 collapse fraction from the bar's offset
 * and total scroll range. It moves the header from just above the bar's bottom edge toward the
 * middle of an action-bar-high strip, and in the second half of the collapse it widens the left
 * margin and interpolates the text size. Margin and text-size dimensions are read from resources
 * on the first change and cached in fields. The header is hidden when the bar is fully collapsed
 * and shown again as soon as it opens.
 */
package f.industries.fakemessagex.Profile;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import f.industries.fakemessagex.R;

public class WhatsappHeaderBehavior
        extends CoordinatorLayout.Behavior<HeaderView> {


    private int leftStartMargin;
    private int leftEndMargin;
    private int bottomMargin;
    private int rightMargin;
    private float startTextSize;
    private float endTextSize;
    private boolean hidden;
    private Context context;

    public WhatsappHeaderBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public static int getActionBarSize(Context context) {
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());

        return 0;
    }

    /**
     * Each field is loaded only while it is still zero. endTextSize is guarded by startTextSize's
     * check, so both text sizes are read together on the first call.
     */
    private void loadDimensions() {
        if (leftStartMargin == 0)
            leftStartMargin = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        if (leftEndMargin == 0)
            leftEndMargin = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        if (bottomMargin == 0)
            bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        if (rightMargin == 0)
            rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        if (startTextSize == 0)
            endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);
        if (startTextSize == 0)
            startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
    }


    /**
     * Linear interpolation: amount 0 gives startValue, 1 gives endValue and 0.5 gives the
     * midpoint.
     */
    protected float lerp(float startValue, float endValue, float amount) {
        return startValue + (endValue - startValue) * amount;
    }

    // The header follows the app bar
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    // Moves, shifts and scales the header as the app bar collapses
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {
        loadDimensions();
        int range = ((AppBarLayout) dependency).getTotalScrollRange();
        // getY is negative while the bar collapses, hence abs. E.g. range 400 and y -100 give
        // 0.25.
        float scaledPercentage = Math.abs(dependency.getY()) / range;

        // At 0 the header sits bottomMargin above the bar's bottom edge. At 1 it is raised by half
        // of the action bar height minus the header height, which centres it in an action-bar-high
        // strip.
        float newY = dependency.getHeight() + dependency.getY() - child.getHeight()
                - ((getActionBarSize(context) - child.getHeight()) * scaledPercentage) / 2
                - (bottomMargin * (1f - scaledPercentage));

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // range / 2 is integer division. Past half the range, difPercentage runs from 0 to 1:
        // range 400 and y -300 give (300-200)/200 = 0.5, so the left margin becomes
        // leftStartMargin plus half of leftEndMargin and the text size lands halfway between start
        // and end.
        if (Math.abs(dependency.getY()) >= range / 2) {
            float difPercentage = (Math.abs(dependency.getY()) - range / 2) / Math.abs(range / 2);
            params.leftMargin = (int) (leftEndMargin * difPercentage) + leftStartMargin;
            child.setTextSize(lerp(startTextSize, endTextSize, difPercentage));
        } else {
            // Below the halfway point only the margin is reset; the text size keeps its last
            // value.
            params.leftMargin = leftStartMargin;
        }
        params.rightMargin = rightMargin;
        child.setLayoutParams(params);
        child.setY(newY);
        // The hidden flag limits setVisibility calls to the moments when the state actually flips,
        // not every scroll step.
        if (hidden && scaledPercentage < 1) {
            child.setVisibility(View.VISIBLE);
            hidden = false;
        } else if (!hidden && scaledPercentage == 1) {
            child.setVisibility(View.GONE);
            hidden = true;
        }

        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true;
    }

}
