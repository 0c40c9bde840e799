package com.koudai.lib.util;

import android.content.Context;

/**
 * Stand-in for the maker's screen helper (its library can't be had here; it also stood as
 * lib.utils.ScreenUtil and lib.util.ScreenUtils, whose callers use this one): the display width
 * in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
