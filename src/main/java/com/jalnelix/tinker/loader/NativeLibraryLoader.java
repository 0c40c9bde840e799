/*
 * Adds a patch directory in front of a class loader's native library search list, so library
 * lookups through that loader see the patched .so files first. installNativeLibraryDir checks the
 * directory, picks an installer by SDK level and turns any exception into a false result. Both
 * installers read the DexPathList through AndroidHack, build the new entry and put it ahead of the
 * existing ones with combineArrays.
 */
package com.jalnelix.tinker.loader;

import android.os.Build;

import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class NativeLibraryLoader {

    /**
     * Returns true once an installer ran without throwing, and also on levels below 14, where
     * nothing is installed. Synchronizing on the class keeps the read, combine and write steps on
     * the field from interleaving across threads.
     */
    public static synchronized boolean installNativeLibraryDir(ClassLoader classLoader, File patchNativeLibDir) {
        boolean success = false;
        try {
            if (patchNativeLibDir == null || !patchNativeLibDir.exists()) {
                Logger2.error("Tinker.NativeLibraryLoader", "patchNativeLibraryDir == null or not exist");
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    NativeLibInstaller.installNativeDir(classLoader, patchNativeLibDir);
                } else if (Build.VERSION.SDK_INT >= 14) {
                    LegacyNativeLibInstaller.installLegacyNativeDir(classLoader, patchNativeLibDir);
                }
                success = true;
            }
        } catch (Exception e2) {
            Logger2.error("Tinker.NativeLibraryLoader", e2);
            e2.printStackTrace();
        }
        return success;
    }

    /**
     * Copies firstArray and then secondArray into a new array of firstArray's component type; for
     * example, lengths 1 and 3 give 4 slots with the first array's element at index 0. Both
     * arguments must be non-null arrays.
     */
    private static Object combineArrays(Object firstArray, Object secondArray) {
        Class<?> localClass = firstArray.getClass().getComponentType();
        int firstArrayLength = Array.getLength(firstArray);
        Object combined = Array.newInstance(localClass, firstArrayLength + Array.getLength(secondArray));
        int i = 0;
        while (i < Array.getLength(combined)) {
            if (i < firstArrayLength) {
                Array.set(combined, i, Array.get(firstArray, i));
            } else {
                Array.set(combined, i, Array.get(secondArray, i - firstArrayLength));
            }
            i++;
        }
        Object objReturn = combined;
        if (objReturn != null) {
            // Arrays do not override toString, so this logs only the array's type and identity
            // string.
            Logger2.error("Tinker.NativeLibraryLoader", "combined:" + objReturn.toString().replaceAll(",", "、"));
        }
        return objReturn;
    }

    private static final class NativeLibInstaller {
        /**
         * The patch directory is wrapped into path elements by makePathElements with a null
         * optimized directory, and these go ahead of the original nativeLibraryPathElements.
         */
        private static void installNativeDir(ClassLoader classLoader, File patchNativeLibDir) {
            if (patchNativeLibDir.exists()) {
                Object dexPathList = AndroidHack.pathListField.get(classLoader);
                Object originPatchElement = AndroidHack.nativeLibraryPathElementsField.get(dexPathList);
                ArrayList<File> nativeLibDirList = new ArrayList();
                nativeLibDirList.add(patchNativeLibDir);
                ArrayList<IOException> suppressedExceptions = new ArrayList();
                Object combined = combineArrays(AndroidHack.makePathElementsMethod.withArgs(nativeLibDirList, null, suppressedExceptions).invoke(), originPatchElement);
                AndroidHack.nativeLibraryPathElementsField.set(dexPathList, combined);
                if (suppressedExceptions.size() > 0) {
                    Iterator it = suppressedExceptions.iterator();
                    while (it.hasNext()) {
                        Logger2.error("Tinker.NativeLibraryLoader", "Exception in makePathElements" + ((IOException) it.next()));
                    }
                    // New exceptions are placed ahead of any existing suppressed ones, the same
                    // way the dex installers merge them.
                    IOException[] originSuppressedExceptions = AndroidHack.suppressedExceptionsField.get(dexPathList);
                    IOException[] combinedSuppressedExceptions;
                    if (originSuppressedExceptions == null) {
                        combinedSuppressedExceptions = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                    } else {
                        combinedSuppressedExceptions = new IOException[(suppressedExceptions.size() + originSuppressedExceptions.length)];
                        suppressedExceptions.toArray(combinedSuppressedExceptions);
                        System.arraycopy(originSuppressedExceptions, 0, combinedSuppressedExceptions, suppressedExceptions.size(), originSuppressedExceptions.length);
                    }
                    AndroidHack.suppressedExceptionsField.set(dexPathList, combinedSuppressedExceptions);
                }
            }
        }
    }

    private static final class LegacyNativeLibInstaller {
        /**
         * Below API 23 the native directories are a plain File array, so the patch directory
         * simply becomes index 0.
         */
        private static void installLegacyNativeDir(ClassLoader classLoader, File patchNativeLibDir) {
            if (patchNativeLibDir.exists()) {
                File[] patchNativeLibDirList = new File[]{patchNativeLibDir};
                Object dexPathList = AndroidHack.pathListField.get(classLoader);
                File[] originNativeLibDirArray = AndroidHack.nativeLibraryDirsArrayField.get(dexPathList);
                AndroidHack.nativeLibraryDirsArrayField.set(dexPathList, combineArrays(patchNativeLibDirList, originNativeLibDirArray));
            }
        }
    }
}
