package com.jalnelix.campus.home.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.jalnelix.campus.base.config.WDCampusConfig;

public class NotificationUtils {

    /** Whether the app may post notifications (the system setting). */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The configured home shortcuts (config key home_shortcuts), or null. */
    public static HomeShortcutsConfig getShortcutsConfig(Context context) {
        return WDCampusConfig.getConfig(context, "home_shortcuts", HomeShortcutsConfig.class);
    }
}
