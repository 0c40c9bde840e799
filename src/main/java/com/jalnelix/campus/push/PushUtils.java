/*
 * Connects the app to the push library and turns incoming messages into screens or notifications.
 * registerPush hands PushClient three channels and a callback, and each message goes to
 * handleReceivedMessage. That method unwraps an optional "info" object and either starts
 * PushActivity directly or goes through showPushMessage, postNotification and buildNotification to
 * post a notification whose tap starts PushActivity. Both paths put the JSON and the PushType name
 * in the same two extras, and a shown message is reported through PushReporter.
 */
package com.jalnelix.campus.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.koudai.lib.gtpush.GtPushChannel;
import com.koudai.lib.push.PushChannel;
import com.koudai.lib.push.PushConstants;
import com.koudai.lib.xgpush.XgPushChannel;
import com.jalnelix.android.lib.push.PushCallback;
import com.jalnelix.android.lib.push.PushClient;
import com.jalnelix.android.lib.push.PushReporter;
import com.jalnelix.android.lib.ut.util.JsonUtils;
import com.jalnelix.campus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册推送
 */
public class PushUtils {

    /**
     * 通过Push库初始化推送
     *
     * @param context
     */
    public static void registerPush(final Context context) {
        // Any failure while building channels or registering is printed and swallowed, so the
        // caller carries on without push.
        try {
            List<PushChannel> registers = new ArrayList<>();
            // 个推、信鸽通道
            registers.add(new GtPushChannel());
            registers.add(new XgPushChannel());
            // 小米推送通道
            registers.add(new XiaomiPushChannel());
            PushClient.register(context, new PushCallback() {
                @Override
                public void onReceiveMessage(PushConstants.PushType type, String data, boolean isStartActivity) {
                    super.onReceiveMessage(type, data, isStartActivity);
                    try {
                        // A JSON parse error from handleReceivedMessage stops at this catch and
                        // does not propagate into the push library.
                        handleReceivedMessage(context, type, data, isStartActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceiveData(PushConstants.PushType type, String data) {
                    super.onReceiveData(type, data);
                }
            }, registers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleReceivedMessage(Context context, PushConstants.PushType pushType, String data, boolean isStartActivity) throws JSONException {
        // Starting at isStartActivity means a message opened directly counts as shown without
        // posting anything; otherwise the result of posting decides.
        boolean makeNotification = isStartActivity;
        JSONObject jsonObject = new JSONObject(data);
        // 有info字段时只处理info中的内容
        if (jsonObject.has("info")) {
            // Example: {"info":{"title":"a"},"k":1} continues as {"title":"a"} alone, and that is
            // what later goes into the intent and the report.
            jsonObject = jsonObject.getJSONObject("info");
        }
        if (null != jsonObject) {
            if (isStartActivity) {
                // 直接打开消息
                Intent intent = new Intent(context, PushActivity.class);
                intent.putExtra("pushContent", jsonObject.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pushType", pushType.name());
                context.startActivity(intent);
            } else {
                makeNotification = PushUtils.showPushMessage(context, jsonObject.toString(), pushType);
            }
            if (makeNotification) {
                // 展示消息成功，上报
                PushReporter.reportShown(pushType, jsonObject.toString());
            }
        }
    }

    public static boolean showPushMessage(Context context, String data, PushConstants.PushType pushType) {
        // 展示通知栏消息
        PushData info = JsonUtils.fromJson(data, PushData.class);

        // The id is the current time in whole seconds: 5,000,750 ms becomes 5000 plus a fraction
        // below one, which the int cast drops to 5000. Messages shown within the same second
        // therefore share an id, and the later one replaces the earlier.
        int id = Math.abs((int) (System.currentTimeMillis() / 1000 + Math.random()));
        int flag = 0;
        // Example: sound 1 and viberate 0 give flag == DEFAULT_SOUND; zero or negative values add
        // nothing.
        if (info.sound > 0) {
            flag |= Notification.DEFAULT_SOUND;
        }
        if (info.viberate > 0) {
            flag |= Notification.DEFAULT_VIBRATE;
        }
        Intent intent = new Intent(context, PushActivity.class);
        intent.putExtra("pushContent", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushType", pushType.name());
        return PushUtils.postNotification(context, id, intent, info.description, info.title, info.description, flag);
    }

    public static boolean postNotification(Context context, int id, Intent intent, String ticker, String title, String text, int flag) {
        // Math.abs returns a negative int for Integer.MIN_VALUE, so this check refuses such ids
        // and reports failure.
        if (id < 0) {
            return false;
        }

        final Notification notification = buildNotification(context, id, intent, ticker, title, text, flag);
        if (notification == null) {
            return false;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Cancelling first clears any notification already shown under this id before the new one
        // is posted.
        notificationManager.cancel(id);
        notificationManager.notify(id, notification);

        return true;
    }

    public static Notification buildNotification(Context context, int id, Intent intent, String ticker, String title, String text, int flag) {
        // Using the notification id as the request code gives each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.wdc_app_push_small_icon)
                .setColor(context.getResources().getColor(R.color.wdc_app_default_red))
                .setWhen(System.currentTimeMillis())
                .setDefaults(flag)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT > 13) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.wdc_app_push_large_icon));
        }
        // Android 8+ drops a notification without a channel; this builder has no setChannelId.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("push", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // recoverBuilder rebuilds a platform builder from the built notification so the
            // channel id can be set; the platform accepts repeated createNotificationChannel calls
            // with the same id.
            return Notification.Builder.recoverBuilder(context, builder.build()).setChannelId("push").build();
        }
        return builder.build();
    }

    /**
     * JSON shape of a push message, filled by JsonUtils from matching field names. sound and
     * viberate above zero turn on the default sound and vibration, and PushActivity hands p to
     * UrlRouter.
     */
    public static class PushData implements Serializable {
        public String title;
        public String description;
        public String p;
        public int sound;
        public int viberate;
        public String pushId;
        public String wt;
    }
}
