/*
 * Color helpers for profile images. One gives a perceived-darkness value for a color; the other
 * finds the most common color of a bitmap with the support Palette library, falling back to the
 * app's primary color when no swatch is found.
 */
package f.industries.fakemessagex.Profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import f.industries.fakemessagex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaletteUtils {
    private static int defaultColor = 0;

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and inverts the result, so 0 is white
     * and 1 is black; e.g. pure red gives 1 - 76.245/255 ≈ 0.70.
     */
    public static double getLuminance(int color) {
        return 1 -
                (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    public static int getDominantColor(Context context, Bitmap bitmap) {
        // generate() runs synchronously on the calling thread.
        Palette palette = Palette.from(bitmap).generate();
        List<Palette.Swatch> swatches = palette.getSwatches();
        // A copy is sorted so the palette's own swatch list keeps its order.
        List<Palette.Swatch> swatchesSorted = new ArrayList<>(swatches);

        // Most populated swatch first
        Collections.sort(swatchesSorted, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch lhs, Palette.Swatch rhs) {
                return rhs.getPopulation() - lhs.getPopulation();
            }
        });

        int dominantColor = 0;
        if (swatchesSorted.size() > 0) {
            dominantColor = swatchesSorted.get(0).getRgb();
        } else {
            dominantColor = ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return dominantColor;
    }
}
