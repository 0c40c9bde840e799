/*
 * Two paths lead to reporting. sendTrace wraps a built trace in a UTRequest and passes it to
 * CrashReporter.report. onReceive runs on any broadcast the receiver is registered for: it reads
 * the load result, the stored patch version and the load start time from PatchManager and
 * TinkerConfig, and hands them with the patch report to PatchReporter.reportResult.
 */
package com.qualator.tinker.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.http.CrashReporter;
import com.jalnelix.tinker.http.UTRequest;
import com.qualator.tinker.update.PatchReporter;

/**
 * Sends trace events to the UT collector, and reports how the patch loaded when PatchManager
 * sends "com.qualator.patch.broadcast.action.monitor" after loading.
 */
public class MonitorBroadcastReceiver extends BroadcastReceiver {

    public static void sendTrace(Context context, TraceBuilderAdapter trace) {
        CrashReporter.report(context, new UTRequest(context, trace.build()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PatchReporter.reportResult(context, PatchManager.isPatchSuccessLoaded(), TinkerConfig.getPatchVersion(context),
                PatchManager.getLoadStartTime(), 0, String.valueOf(PatchManager.getPatchReport(context)));
    }
}
