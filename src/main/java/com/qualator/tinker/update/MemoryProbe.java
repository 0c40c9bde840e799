/*
 * Reads this process's total PSS in kilobytes through ActivityManager. The constructor finds this
 * process's pid once, and currentMemoryUsage then queries that pid. It returns -1 when the pid was
 * not found or when any step threw.
 */
package com.qualator.tinker.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.jalnelix.tinker.log.Logger2;

import java.util.List;

public class MemoryProbe {

    /**
     * A value of -1 means no running process matched this pid, and currentMemoryUsage checks for
     * it before querying.
     */
    private int pid = -1;
    private ActivityManager activityManager = null;

    public MemoryProbe(Context context) {
        try {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The pid is set only if this process appears in the running list. A null list throws
            // inside the try, and pid stays -1.
            List<ActivityManager.RunningAppProcessInfo> rapis = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
                if (rapi.pid == android.os.Process.myPid()) {
                    pid = rapi.pid;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int currentMemoryUsage() {
        try {
            if (pid != -1) {
                int[] pids = {pid};
                Debug.MemoryInfo[] meminfos = activityManager.getProcessMemoryInfo(pids);
                // dalvik + native + other的PSS总和
                int total = meminfos[0].getTotalPss();
                Logger2.error("Tinker.TinkerMemory", "total current memory:" + total);
                return total;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }
}
