package com.jalnelix.vap.android;

import android.util.Log;

import com.jalnelix.vap.android.event.EventHandler;

/**
 * Hands an event to the given handler, or logs it when there is none.
 */
public class EventReporter {
    public static void report(String event, String ext, String label, EventHandler handler) {
        if (handler != null) {
            handler.onEvent(event, ext, label);
        } else {
            Log.d("VapEvent", event + " " + ext + " " + label);
        }
    }
}
