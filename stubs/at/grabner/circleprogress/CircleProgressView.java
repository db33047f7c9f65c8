/*
 * Stand-in for Circle-Progress-View's CircleProgressView (at.grabner.circleprogress), which no
 * registry serves for this support-library era. Written from the app's callers: a ring split into
 * blockCount arcs, of which the share value / maxValue is drawn filled.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float maxValue = 100;
    private float value;
    private int blockCount = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub ignores attrs apart from passing them to View, unlike the library's view, which
     * reads its cpv_ layout attributes such as value, max value and block count.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = Math.max(1, blockCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2, getWidth() / 20f);
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float block = 360f / blockCount;
        float gap = blockCount > 1 ? 4 : 0;
        float filled = maxValue > 0 ? 360f * value / maxValue : 0;
        for (int i = 0; i < blockCount; i++) {
            paint.setColor(i * block < filled ? Color.rgb(0x25, 0xD3, 0x66) : Color.LTGRAY);
            canvas.drawArc(ring, -90 + i * block + gap / 2, block - gap, false, paint);
        }
    }
}
