/*
 * Places a class loader for the patch dexes between the app's original loader and that loader's
 * former parent. Because loadClass asks the parent first, patched classes are found before the
 * original loader searches its own dexes. bootstrap collects the dex paths and a native library
 * search path, then injectClassLoader builds the new loader around a TinkerDexClassLoader and
 * rewires the original's parent field. The new loader defines nothing itself; its findClass
 * forwards to the delegate.
 */
package com.jalnelix.tinker.loader;

import android.content.Context;
import android.os.Build;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.util.TextUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class IncrementalClassLoader extends ClassLoader {
    /**
     * Holds the patch dexes, with the original loader as its parent.
     */
    private final TinkerDexClassLoader delegate;

    private static TinkerDexClassLoader createDelegate(String libraryPath, String optimizedDirectory, List<String> dexList, ClassLoader originClassLoader) {
        String combined = buildDexPath(dexList);
        return new TinkerDexClassLoader(combined, new File(optimizedDirectory), libraryPath, originClassLoader);
    }

    /**
     * Joins the entries with File.pathSeparator; for example, [a.dex, b.dex] becomes
     * "a.dex:b.dex", and an empty list yields "".
     */
    private static String buildDexPath(List<String> dexList) {
        StringBuilder dex = new StringBuilder();
        boolean first = true;
        for (String file : dexList) {
            if (first) {
                first = false;
            } else {
                dex.append(File.pathSeparator);
            }
            dex.append(file);
        }
        Logger2.debug("Tinker.IncrementalClassLoader", "Incremental dex path is " + TextUtils2.join('\n', dexList));
        return dex.toString();
    }

    public IncrementalClassLoader(ClassLoader origin, String libraryPath, String optimizedDirectory, List<String> dexList) {
        // Takes the original loader's parent before rewiring, so the new loader inherits the old
        // chain above the original.
        super(origin.getParent());
        this.delegate = createDelegate(libraryPath, optimizedDirectory, dexList, origin);
    }

    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        // Goes straight to the delegate's findClass. Calling its loadClass instead would ask the
        // original loader, whose parent is now this loader, and the lookup would cycle.
        return this.delegate.findClass(className);
    }

    private static void setParentLoader(ClassLoader classLoader, ClassLoader parent) {
        AndroidHack.parentClassLoaderField.set(classLoader, parent);
    }

    // Inserts the new loader as parent of the original one
    private static IncrementalClassLoader injectClassLoader(ClassLoader origin, String libraryPath, String optimizedDirectory, List<String> dexList) {
        IncrementalClassLoader created = new IncrementalClassLoader(origin, libraryPath, optimizedDirectory, dexList);
        // After this call the original loader asks the new loader first, and the new loader asks
        // the original's old parent.
        setParentLoader(origin, created);
        return created;
    }

    /**
     * Returns false without changing anything when there are no dex files. shouldLoadResources
     * only decides whether the .so files under the read folder's lib directory are added to the
     * native search path.
     */
    public static boolean bootstrap(Context context, boolean shouldLoadResources) {
        List<String> dexList = TinkerSwapHelper.getDexFiles(context);
        File idSo = TinkerSwapHelper.getReadFolder(context);
        File optimizedDirectory = TinkerSwapHelper.getReadOptFolder(context);
        if (dexList.isEmpty()) {
            Logger2.error("Tinker.IncrementalClassLoader", "Bootstrapping class loader with empty dex list or so dir ");
            return false;
        }
        Logger2.error("Tinker.IncrementalClassLoader", "Bootstrapping class loader with dex list " + TextUtils2.join('\n', dexList));
        ClassLoader origin = PatchManager.class.getClassLoader();
        String libraryPath = null;
        try {
            List<File> pathList;
            Object dexPathList = AndroidHack.pathListField.get(origin);
            // On API 23 and later nativeLibraryDirectories is a List; on earlier levels it is an
            // array. Either way the directories are joined with the path separator.
            if (Build.VERSION.SDK_INT >= 23) {
                pathList = AndroidHack.nativeLibraryDirsField.get(dexPathList);
            } else {
                pathList = Arrays.asList(AndroidHack.nativeLibraryDirsArrayField.get(dexPathList));
            }
            if (pathList == null || pathList.size() <= 0) {
                libraryPath = TinkerSwapHelper.getLibFolder(context).getPath();
            } else {
                StringBuilder pathBuilder = new StringBuilder();
                for (File path : pathList) {
                    if (pathBuilder.length() > 0) {
                        pathBuilder.append(File.pathSeparator);
                    }
                    pathBuilder.append(path);
                }
                libraryPath = pathBuilder.toString();
            }
            Logger2.error("Tinker.IncrementalClassLoader", "Native library path: " + libraryPath);
        } catch (Throwable thr) {
            Logger2.error("Tinker.IncrementalClassLoader", "Failed to determine native library path " + thr.getMessage());
            libraryPath = TinkerSwapHelper.getLibFolder(context).getPath();
        }
        if (shouldLoadResources) {
            File libDir = new File(idSo, "lib");
            File[] libFiles = libDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".so");
                }
            });
            if (libFiles != null && libFiles.length > 0) {
                Logger2.error("Tinker.IncrementalClassLoader", "Bootstrapping class loader with so list " + Arrays.toString(libFiles).replaceAll(",", "、"));
                // Putting the patch lib directory first means patched libraries are found before
                // the original directories.
                libraryPath = libDir.getAbsolutePath() + File.pathSeparator + libraryPath;
            }
        }
        ClassLoader combined = injectClassLoader(origin, libraryPath, optimizedDirectory.getAbsolutePath(), dexList);
        boolean success = combined != null;
        Logger2.error("Tinker.IncrementalClassLoader", "inject classloader:" + combined + " not null->" + success);
        return success;
    }
}
