/*
 * Stand-in for Fotoapparat 1.x's CameraView (io.fotoapparat.view.CameraView): the preview area.
 */
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
