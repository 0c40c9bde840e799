package com.koudai.lib.util;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's toast helper (its library can't be had here): shows a toast. */
public class ToastUtil {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
