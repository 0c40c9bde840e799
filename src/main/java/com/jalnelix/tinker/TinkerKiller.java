/*
 * Terminates this app's processes. It collects the process names declared by the package's
 * services and matches them against the running processes. Each match other than the caller is
 * killed first, and the caller is killed last. killAllTinkerProcesses finds the Application
 * through reflection on the framework's ActivityThread, so no Context has to be passed in.
 */
package com.jalnelix.tinker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;

import com.jalnelix.tinker.log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TinkerKiller {

    /**
     * If the reflective lookup fails, the null Application makes killProcesses return without
     * killing anything.
     */
    public static void killAllTinkerProcesses() {
        Application application = getCurrentApplication();
        killProcesses(application);
    }

    public static void killProcesses(Context context) {
        if (context == null) return;

        try {
            // A null set from a failed package lookup makes the contains call in
            // getRunningProcessIds throw. The catch below then ends the method before any kill,
            // including the caller's own.
            HashSet<String> def = getServiceProcessNames(context);
            List<Integer> needKillIds = getRunningProcessIds(context, def);
            if (needKillIds != null && needKillIds.size() > 0) {
                for (Integer pid : needKillIds) {
                    // The calling process is skipped here because killing it ends execution; it is
                    // killed after the loop instead.
                    if (pid != Process.myPid()) {
                        Logger2.debug("Tinker.TinkerKiller", "killProcess:" + pid);
                        Process.killProcess(pid);
                    }
                }
            }

            Logger2.debug("Tinker.TinkerKiller", "killProcess:" + Process.myPid());
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            Logger2.error("Tinker.TinkerKiller", e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the mInitialApplication field of the object returned by the static
     * ActivityThread.currentActivityThread(). Any reflection failure is logged and yields null.
     */
    private static Application getCurrentApplication() {
        Application application = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread", new Class[0]);
            Field initialApplicationField = activityThreadClass.getDeclaredField("mInitialApplication");
            initialApplicationField.setAccessible(true);
            Object value = initialApplicationField.get(currentActivityThread.invoke((Object) null, new Object[0]));
            if (value != null) {
                application = (Application) value;
            }
        } catch (Throwable e) {
            Logger2.error("Tinker.TinkerKiller", e);
            e.printStackTrace();
        }
        return application;
    }

    private static HashSet<String> getServiceProcessNames(Context context) {
        try {
            // Flag 4 is PackageManager.GET_SERVICES, which fills packageInfo.services. A package
            // without services yields an empty set, so only the caller gets killed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4);
            ServiceInfo[] services = packageInfo.services;
            HashSet<String> def = new HashSet<String>();
            if (services != null) {
                for (ServiceInfo service : services) {
                    Logger2.debug("Tinker.TinkerKiller", "add process name:" + service.processName);
                    def.add(service.processName);
                }
            }
            return def;
        } catch (Throwable e) {
            Logger2.error("Tinker.TinkerKiller", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only processes reported by getRunningAppProcesses are considered. A null list from the
     * system gives an empty result.
     */
    private static List<Integer> getRunningProcessIds(Context context, HashSet<String> processNames) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        List<Integer> runningProcessIds = new ArrayList<Integer>();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (processNames.contains(runningAppProcess.processName)) {
                    Logger2.debug("Tinker.TinkerKiller", "add process id:" + runningAppProcess.pid);
                    runningProcessIds.add(runningAppProcess.pid);
                }
            }
        }

        return runningProcessIds;
    }
}
