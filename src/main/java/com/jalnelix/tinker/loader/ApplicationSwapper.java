/*
 * Redirects the process's recorded references from one Application object to another, reaching
 * into the ActivityThread through AndroidHack field accessors. It rewrites the initial
 * application, the list of all applications, and the LoadedApk entries found in both package maps.
 * Every check compares by identity, so only slots holding exactly the old instance change.
 */
package com.jalnelix.tinker.loader;

import android.app.Application;

import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.hack.HackPlus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationSwapper {

    // Points every ActivityThread / LoadedApk reference of the old application to the new one
    public static void replaceApplication(Application oldApplication, Application newApplication) {
        Object activityThread = AndroidHack.getActivityThread();
        Application current = AndroidHack.initialApplicationField.get(activityThread);
        // A null new application leaves the initial application untouched, and the same null guard
        // protects every write below.
        if (newApplication != null && current == oldApplication) {
            AndroidHack.initialApplicationField.set(activityThread, newApplication);
        }
        if (newApplication != null) {
            List<Application> allApplications = AndroidHack.allApplicationsField.get(activityThread);
            for (int i = 0; i < allApplications.size(); i++) {
                if (allApplications.get(i) == oldApplication) {
                    allApplications.set(i, newApplication);
                }
            }
        }
        HackPlus.FieldHack[] fieldHackArr = new HackPlus.FieldHack[]{AndroidHack.packagesField, AndroidHack.resourcePackagesField};
        int length = fieldHackArr.length;
        int i2 = 0;
        while (i2 < length) {
            // Each map value is a WeakReference, so a LoadedApk that has already been collected
            // comes back as null and is skipped.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) fieldHackArr[i2].get(activityThread)).entrySet()) {
                Object loadedApk = ((WeakReference) entry.getValue()).get();
                if (loadedApk != null && AndroidHack.applicationField.get(loadedApk) == oldApplication) {
                    if (newApplication != null) {
                        AndroidHack.applicationField.set(loadedApk, newApplication);
                    }
                    // The new application is linked back to its LoadedApk only when AndroidHack
                    // resolved the LoadedApk class.
                    if (newApplication != null && AndroidHack.loadedApkClass != null) {
                        AndroidHack.loadedApkField.set(newApplication, loadedApk);
                    }
                }
            }
            i2++;
        }
    }
}
