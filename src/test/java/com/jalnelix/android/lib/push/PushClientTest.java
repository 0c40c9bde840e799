/*
 * Drives one push message end to end: AppStart starts the app and answers its permission request,
 * so push registration has run, and then the test sends the channel's message broadcast twice. The
 * first time, the receiver posts a notification. Opening that notification's tap intent, as the
 * system would, leads to the route in the message's "p" field. The second time, the message is
 * flagged as clicked, and PushActivity is the next activity started.
 */
package com.jalnelix.android.lib.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.push.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Push from the app's start (PushUtils.registerPush in CampusLauncher.init), through the XG channel's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    @Test
    public void messageShowsANotificationWhoseTapOpensItsRoute() throws Exception {
        AppStart.launchUntilGranted();
        android.app.Application app = AppStart.app();
        String message = "{\"info\":{\"title\":\"New order\",\"description\":\"Order 42\",\"p\":\"wdc://wdcampus/order/list\"}}";
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", message));
        // The broadcast and the receiver's work are queued on the main looper, so without idling
        // no notification exists yet when the manager is queried.
        ShadowLooper.idleMainLooper();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New order", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Drops the activities the launch started, so that nextStarted returns what opening the
        // notification led to rather than an earlier intent.
        shadowOf(app).clearNextStartedActivities();
        // open builds the activity that the saved tap intent names; the route intent checked next
        // is the one started after that.
        AppStart.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals("wdc://wdcampus/order/list", AppStart.nextStarted().getDataString());

        // the user tapped the channel's own notification: the message opens at once
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", message).putExtra("clicked", true));
        ShadowLooper.idleMainLooper();
        assertEquals(PushActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
    }
}
