/*
 * Replaces the app's resources with those in tinker.apk in the patch read folder. It points every
 * LoadedApk's resource directory at that file, builds a new AssetManager with the apk added, and
 * swaps that manager into each live Resources object, refreshing each one with its current
 * configuration. Any throwable makes the result false.
 */
package com.jalnelix.tinker.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.hack.HackPlus;
import com.jalnelix.tinker.log.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ResourceLoader {

    public static boolean loadResources(Context context) {
        // Holds the cookie returned by addAssetPath; 0 means the apk was not added and the swap is
        // skipped.
        int addedCookie = 0;
        boolean success = false;
        try {
            File resDir = TinkerSwapHelper.getReadFolder(context);
            File storedApk = new File(resDir, "tinker.apk");
            if (!storedApk.exists()) {
                Logger2.error("Tinker.ResourceLoader", "resApk not exist");
            } else {
                Object activityThread = AndroidHack.getActivityThread();
                HackPlus.FieldHack[] fieldHackArr = new HackPlus.FieldHack[]{AndroidHack.packagesField, AndroidHack.resourcePackagesField};
                int length = fieldHackArr.length;
                for (int i4 = 0; i4 < length; i4++) {
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) fieldHackArr[i4].get(activityThread)).entrySet()) {
                        Object loadedApk = ((WeakReference) entry.getValue()).get();
                        if (!(loadedApk == null || storedApk == null)) {
                            // The resource directory is redirected before the AssetManager is
                            // built, so it stays changed even if addAssetPath later returns 0.
                            AndroidHack.resDirField.set(loadedApk, storedApk.getAbsolutePath());
                        }
                    }
                }
                AssetManager assets = AndroidHack.assetManagerConstructor.withArgs().invoke();
                addedCookie = AndroidHack.addAssetPathMethod.withArgs(storedApk.getAbsolutePath()).invokeOn(assets).intValue();
                if (addedCookie == 0) {
                    Logger2.error("Tinker.ResourceLoader", "Could not create new AssetManager");
                } else {
                    // Runs right after the path is added and before any Resources object receives
                    // the manager.
                    AndroidHack.ensureStringBlocksMethod.withArgs().invokeOn(assets);
                    Collection<WeakReference<Resources>> references;
                    // Where live Resources are tracked depends on the API level: the
                    // ResourcesManager reference collection on 24 and later, its active-resources
                    // map on 19 through 23, and the ActivityThread map below that.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Object resourcesManager = AndroidHack.getInstanceMethod.withArgs().invoke();
                        references = (Collection) AndroidHack.resourceReferencesField.on(resourcesManager).value();
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        Object resourcesManager = AndroidHack.getInstanceMethod.withArgs().invoke();
                        references = AndroidHack.activeResourcesManagerField.on(resourcesManager).value().values();
                    } else {
                        Object activityThread2 = AndroidHack.getActivityThread();
                        references = AndroidHack.activeResourcesField.on(activityThread2).value().values();
                    }
                    // Swap the patched AssetManager into every live Resources instance
                    for (WeakReference<Resources> wr : references) {
                        Resources resources = wr.get();
                        if (resources != null) {
                            // From API 24 the AssetManager lives in a ResourcesImpl behind each
                            // Resources object, so it is replaced there instead.
                            if (Build.VERSION.SDK_INT >= 24) {
                                Object resourceImpl = AndroidHack.resourcesImplField.get(resources);
                                AndroidHack.implAssetsField.set(resourceImpl, assets);
                            } else {
                                AndroidHack.assetsField.set(resources, assets);
                            }
                            // Re-applying the unchanged configuration and metrics makes each
                            // Resources object update its state against the new assets.
                            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
                        }
                    }
                    success = true;
                }
            }
            return success;
        } catch (Throwable e) {
            while (true) {
                Logger2.error("Tinker.ResourceLoader", e);
                e.printStackTrace();
                return false;
            }
        }
    }
}
