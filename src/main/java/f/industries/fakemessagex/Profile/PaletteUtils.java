package f.industries.fakemessagex.Profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.a_2;
import android.support.v7.d.b_2;

import f.industries.fakemessagex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaletteUtils {
    private static int defaultColor = 0;

    /**
     * Returns 0 for white and 1 for black, using weights 0.299, 0.587 and 0.114. Pure red gives 1
     * - 0.299 = 0.701.
     */
    public static double getLuminance(int color) {
        return 1 -
                (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    /**
     * Falls back to colorPrimary when the palette yields no swatches.
     */
    public static int getDominantColor(Context context, Bitmap bitmap) {
        b_2 palette = b_2.a(bitmap).a();
        List<b_2.c> swatches = palette.a();
        List<b_2.c> swatchesSorted = new ArrayList<>(swatches);

        // Most populated swatch first
        Collections.sort(swatchesSorted, new Comparator<b_2.c>() {
            @Override
            public int compare(b_2.c lhs, b_2.c rhs) {
                return rhs.c() - lhs.c();
            }
        });

        int dominantColor = 0;
        if (swatchesSorted.size() > 0) {
            dominantColor = swatchesSorted.get(0).a();
        } else {
            dominantColor = a_2.c(context, R.color.colorPrimary);
        }
        return dominantColor;
    }
}
