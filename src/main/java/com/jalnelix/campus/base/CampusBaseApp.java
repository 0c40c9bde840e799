package com.jalnelix.campus.base;

import android.app.ActivityManager;
import android.os.Process;

import com.koudai.compat.KDApplication;

import java.util.List;

/**
 * The app's base Application (a KDApplication: activity tracking and app-state listeners). It
 * tells whether it is the shipped app itself and whether it runs in the app's main process.
 */
public class CampusBaseApp extends KDApplication {

    /**
     * True for the shipped app, which overrides this; a host that only borrows the base layer
     * keeps false.
     */
    public boolean isMainApp() {
        return false;
    }

    /**
     * True in the process named after the package (not a "package:name" one). When the system
     * does not list this process, it counts as the main one.
     */
    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
