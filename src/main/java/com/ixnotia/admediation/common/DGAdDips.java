/*
 * Converts between density-independent pixels and physical pixels by multiplying or dividing by
 * the display's density factor.
 */
package com.ixnotia.admediation.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DGAdDips {

    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * context.getResources().getDisplayMetrics().density;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Rounds to the nearest pixel, so 1.25 px becomes 1 and 1.5 px becomes 2.
        return Math.round(dipsToFloatPixels(dips, context));
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates toward zero, so 721 px at density 2.0 gives 360 dips.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
