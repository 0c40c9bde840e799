/*
 * Sends one trace event for a patch attempt. It holds the success flag, the milliseconds elapsed
 * since timeStamp, and the memory change from memoryStart to a fresh reading. Extra fields carry
 * the fail reason, patch version, AndroidHack's assertion errors, PatchManager's log and a fixed
 * SDK version string. Any error while building or sending is swallowed.
 */
package com.qualator.tinker.update;

import android.content.Context;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.hack.AndroidHack;
import com.qualator.tinker.monitor.MonitorBroadcastReceiver;
import com.qualator.tinker.monitor.TraceBuilderAdapter;

import java.util.HashMap;
import java.util.Map;

public class PatchReporter {

    public static void reportResult(Context context, boolean isOk, int patchVersion, long timeStamp, int memoryStart, String failReason) {
        try {
            TraceBuilderAdapter traceBuilderAdapter = new TraceBuilderAdapter();
            // 记录本次安装结束时间
            long end = System.currentTimeMillis();
            MemoryProbe memoryProbe = new MemoryProbe(context);//更新后记录内存消耗,单位为k
            // The delta is end minus start, taken as is. A start of 50000 and an end of 51200 give
            // 1200, while the start of 0 passed on the unsupported path reports the whole current
            // usage.
            int memoryEnd = memoryProbe.currentMemoryUsage();
            final Map<String, String> context_infos = new HashMap<String, String>();
            context_infos.put("failReason", failReason);
            context_infos.put("patchVersion", String.valueOf(patchVersion));
            context_infos.put("hack", String.valueOf(AndroidHack.assertionErrors));
            context_infos.put("log", PatchManager.getLogContent());
            context_infos.put("sdk_version", "0.4.2");
            // The event is 1012 on page superTinker, and failed is set exactly when isOk is false.
            traceBuilderAdapter
                    .setPage("superTinker")
                    .setEventId(1012)
                    .setArg1(String.valueOf(isOk))
                    .setArg2(String.valueOf(end - timeStamp))
                    .setArg3(String.valueOf(memoryEnd - memoryStart))
                    .setArgs(context_infos)
                    .setFailed(!isOk);
            MonitorBroadcastReceiver.sendTrace(context, traceBuilderAdapter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
