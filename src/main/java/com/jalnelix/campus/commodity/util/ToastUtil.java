/*
 * Shows short toasts by posting them to one static Handler on the main looper, so showToast can be
 * called from any thread. post and postDelayed queue any Runnable on that same handler.
 */
package com.jalnelix.campus.commodity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void post(Runnable runnable) {
        // Even with a delay of 0, the runnable is queued and runs after the main thread's current
        // work.
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
