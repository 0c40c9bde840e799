/*
 * Turns patch delete and apply requests into a delayed kill of the Tinker processes, but only
 * while the app is reported stopped. The two static senders post explicit broadcasts to this
 * receiver. onReceive records each request in static flags and tracks the stopped state from the
 * lifecycle broadcast's life_status extra. When a request and the stopped state coincide, in
 * either arrival order, scheduleKill posts this receiver on the main-thread handler. run checks
 * the stopped state again five seconds later before killing.
 */
package com.jalnelix.tinker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.tinker.TinkerKiller;
import com.jalnelix.tinker.log.Logger2;

/**
 * @description 补丁广播接受
 */
public class TinkerBroadcastReceiver extends BroadcastReceiver implements Runnable {

    /**
     * Bound to the main looper, so every delayed run executes on the main thread, whichever
     * instance or thread posted it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Explicit intent addressed to this receiver class; the boolean extra is set but onReceive
     * doesn't read it.
     */
    public static void sendDeleteBroadcast(Context context) {
        Intent intent = new Intent(context, TinkerBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.delete");
        intent.putExtra("com.qualator.patch.broadcast.extra.param", true);
        context.sendBroadcast(intent);
    }

    public static void sendApplyBroadcast(Context context) {
        Intent intent = new Intent(context, TinkerBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.apply");
        intent.putExtra("com.qualator.patch.broadcast.extra.param", true);
        context.sendBroadcast(intent);
    }

    /**
     * Static, so state recorded while handling one broadcast is seen by whichever receiver
     * instance handles a later one.
     */
    private static boolean needDeletePatch = false;
    private static boolean needApplyPatch = false;
    private static boolean appStopped = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("Tinker.TinkerBroadcastReceiver", "needDeleteFileToKillProcess:" + needDeletePatch);
        Logger2.debug("Tinker.TinkerBroadcastReceiver", "needApplyPatchKillProcess:" + needApplyPatch);

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logger2.debug("Tinker.TinkerBroadcastReceiver", "action:" + action);

        // A request that arrives while the app is running only sets the flag; the kill is
        // scheduled later, when the lifecycle broadcast reports the app stopped.
        if ("com.qualator.patch.broadcast.action.delete".equals(action)) {
            Logger2.debug("Tinker.TinkerBroadcastReceiver", "needDeleteFileToKillProcess");
            needDeletePatch = true;
            if (appStopped) {
                Logger2.debug("Tinker.TinkerBroadcastReceiver", "app is already stopped");
                if (needDeletePatch) {
                    Logger2.debug("Tinker.TinkerBroadcastReceiver", "app need exit to load new patch");
                    scheduleKill(context);
                }
            }
        } else if ("com.qualator.patch.broadcast.action.apply".equals(action)) {
            Logger2.debug("Tinker.TinkerBroadcastReceiver", "needApplyPatchKillProcess");
            needApplyPatch = true;
            if (appStopped) {
                Logger2.debug("Tinker.TinkerBroadcastReceiver", "app is already stopped");
                if (needApplyPatch) {
                    Logger2.debug("Tinker.TinkerBroadcastReceiver", "app need exit to load new patch");
                    scheduleKill(context);
                }
            }
        } else if ("com.qualator.APP_LIFE_CYCLE".equals(action)) {
            // A lifecycle broadcast without the extra reads as false and marks the app as running.
            appStopped = intent.getBooleanExtra("life_status", false);
            if (appStopped) {
                Logger2.debug("Tinker.TinkerBroadcastReceiver", "app stopped");
                /* needApplyPatch为true的时候代表需要进行补丁式操作(补丁更新)，优先处理补丁类型的操作 */
                if (needApplyPatch) {
                    Logger2.debug("Tinker.TinkerBroadcastReceiver", "app need exit to load new patch");
                    scheduleKill(context);
                }

                // When both flags are set, a second delayed run is posted, so run executes twice.
                if (needDeletePatch) {
                    Logger2.debug("Tinker.TinkerBroadcastReceiver", "app need exit to delete old tinker");
                    scheduleKill(context);
                }
            }
        }
    }

    /**
     * Posts this object as the Runnable with a 5000 ms delay; a failure while posting is logged
     * and swallowed, so no kill happens for that request.
     */
    private void scheduleKill(Context context) {
        try {
            long offset = 5 * 1000L;
            HANDLER.postDelayed(this, offset);
        } catch (Throwable e) {
            Logger2.debug("Tinker.TinkerBroadcastReceiver", e);
            e.printStackTrace();
        }

    }

    /**
     * Reads appStopped when the post fires, not when it was posted: if a lifecycle broadcast with
     * life_status false arrives within the five seconds, the run only logs.
     */
    @Override
    public void run() {
        /* 如果用户回到首页，App才会被杀死，否则取消杀死App的操作 */
        if (appStopped) {
            TinkerKiller.killAllTinkerProcesses();
        } else {
            Logger2.debug("Tinker.TinkerBroadcastReceiver", "app is not back ,not to kill");
        }


    }
}
