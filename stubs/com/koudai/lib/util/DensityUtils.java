package com.koudai.lib.util;

import android.content.Context;

/**
 * Stand-in for the maker's density helper (its library can't be had here; it also stood as
 * lib.utils.DensityUtils, whose callers import this one): dp to whole pixels on the context's
 * display, rounded.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
