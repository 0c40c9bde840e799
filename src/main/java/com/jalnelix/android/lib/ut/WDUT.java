package com.jalnelix.android.lib.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.bean.event.UtEvent;

import java.util.Map;

/**
 * Stand-in for the maker's analytics SDK (WDUT), which can't be had here. It sends nothing to a
 * collector: each event, click, page property and user change is written to the log under the
 * tag "WDUT", with the current user attached.
 */
public class WDUT {
    private static final String TAG = "WDUT";
    private static String userId;

    public static void commitEvent(UtEvent event) {
        Log.i(TAG, "event user=" + userId + " " + event);
    }

    public static void commitClickEvent(String name) {
        Log.i(TAG, "click user=" + userId + " " + name);
    }

    public static void updatePageProperties(Map<String, String> properties) {
        Log.i(TAG, "page properties " + properties);
    }

    public static void userLogin(String id, String phone) {
        userId = id;
        Log.i(TAG, "login " + id);
    }

    public static void userLogout() {
        Log.i(TAG, "logout " + userId);
        userId = null;
    }
}
