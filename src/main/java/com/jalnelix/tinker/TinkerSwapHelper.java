/*
 * Manages a double-buffered patch directory under files/superTinker. It has a "left" and a "right"
 * side, each with an "_opt" sibling, plus an "active" file naming the side that is read. Updates
 * go to the inactive side: startUpdate empties it, and finishUpdate flips the active marker and
 * then empties the side that was just being read, which becomes the next write side. A separate
 * "patch" folder holds incoming patch files and is spared by the general recursive delete.
 * getDexFiles lists dex files from the current read side.
 */
package com.jalnelix.tinker;

import android.content.Context;

import com.jalnelix.tinker.log.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TinkerSwapHelper {

    /**
     * Returns files/superTinker inside the app's internal files directory, or null without a
     * Context. The folder is not created here.
     */
    public static File getTinkerFolder(Context context) {
        if (context == null)
            return null;

        File filesDir = context.getFilesDir();
        return new File(filesDir, "superTinker");
    }

    /**
     * A null filter means only the built-in exclusions in deleteFileRecursively keep anything.
     */
    public static void cleanTinkerFiles(Context context) {
        cleanAll(context, null);
    }

    /**
     * Kept are the root, any path ending in "patch", and the direct children of a "patch" folder.
     * Everything else is deleted unless the filter accepts it.
     */
    public static void cleanAll(Context context, FileFilter filter) {
        if (context == null)
            return;

        Logger2.debug("Tinker.TinkerSwapHelper", "cleanAll");
        File folder = getTinkerFolder(context);
        deleteFileRecursively(folder, filter);
    }

    public static File getPatchFolder(Context context, boolean needsCleanUp) {
        if (context == null)
            return null;

        // With needsCleanUp, the patch folder is emptied by deletePatchTree, which ignores the
        // exclusions of deleteFileRecursively, and then recreated. Otherwise it is only created if
        // missing. mkdirs failures are logged, and the folder is returned either way.
        File folder = new File(getTinkerFolder(context), "patch");
        if (needsCleanUp && folder.exists()) {
            deletePatchTree(folder);
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        if (!folder.exists()) {
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        Logger2.debug("Tinker.TinkerSwapHelper", "getPatchFileFolder:" + folder.getAbsolutePath());
        return folder;
    }

    public static void startUpdate(Context context) {
        if (context == null)
            return;

        Logger2.debug("Tinker.TinkerSwapHelper", "startUpdate");
        // Empties and recreates the inactive side and its _opt folder, so the new update starts
        // from empty directories.
        getWriteFolder(context, true);
        getWriteOptFolder(context, true);
    }

    public static void finishUpdate(Context context) {
        if (context == null)
            return;

        Logger2.debug("Tinker.TinkerSwapHelper", "finishUpdate");
        swapFolders(context);
    }

    public static File getReadFolder(Context context) {
        if (context == null)
            return null;

        // The read side is the active one recorded in the "active" file, which is left by default.
        String sideName = isLeftActive(context) ? "left" : "right";

        File folder = new File(getTinkerFolder(context), sideName);

        Logger2.debug("Tinker.TinkerSwapHelper", "getReadFolder:" + folder.getAbsolutePath());

        return folder;
    }

    public static File getReadOptFolder(Context context) {
        if (context == null)
            return null;

        String sideOptName = isLeftActive(context) ? "left_opt" : "right_opt";

        File folder = new File(getTinkerFolder(context), sideOptName);

        Logger2.debug("Tinker.TinkerSwapHelper", "getReadOptFolder:" + folder.getAbsolutePath());

        return folder;
    }

    public static File getWriteOptFolder(Context context, boolean needsCleanUp) {
        if (context == null)
            return null;

        // The write side is always the opposite of the read side: right_opt while left is active,
        // left_opt otherwise.
        String sideNameOpt = isLeftActive(context) ? "right_opt" : "left_opt";

        File folder = new File(getTinkerFolder(context), sideNameOpt);

        // deleteFile removes the folder itself as well, so it is recreated right after. Anything
        // kept by the deleteFileRecursively exclusions makes that removal fail and stays in place.
        if (needsCleanUp && folder.exists()) {
            deleteFile(folder);
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        if (!folder.exists()) {
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        Logger2.debug("Tinker.TinkerSwapHelper", "getWriteOptFolder:" + folder.getAbsolutePath());

        return folder;
    }

    public static File getWriteFolder(Context context, boolean needsCleanUp) {
        if (context == null)
            return null;

        String sideName = isLeftActive(context) ? "right" : "left";

        File folder = new File(getTinkerFolder(context), sideName);

        if (needsCleanUp && folder.exists()) {
            deleteFile(folder);
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        if (!folder.exists()) {
            if (!folder.mkdirs())
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create folder:" + folder.getAbsolutePath());
        }

        Logger2.debug("Tinker.TinkerSwapHelper", "getWriteFolder:" + folder.getAbsolutePath());

        return folder;
    }

    /**
     * The marker is flipped first, so the write helpers now resolve to the side that was being
     * read and clear it. Example: with left active, the update went into right. After the swap,
     * right is read and left is emptied.
     */
    private static void swapFolders(Context context) {
        Logger2.debug("Tinker.TinkerSwapHelper", "swapFolders");
        setActiveSide(context, !isLeftActive(context));
        getWriteFolder(context, true);
        getWriteOptFolder(context, true);
    }

    public static void deleteFile(File tinkerFolder) {
        deleteFileRecursively(tinkerFolder, null);
    }

    /**
     * Deletes depth-first with no exclusions, because a directory can only be removed once it is
     * empty. Failures are logged and the walk continues.
     */
    private static void deletePatchTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePatchTree(child);
            }
        }

        if (!file.delete()) {
            Logger2.debug("Tinker.TinkerSwapHelper", "Failed to delete file:" + file.getAbsolutePath());
        }
    }

    /**
     * Children are visited before their parent, so a directory is already empty when its own
     * delete runs. A path is kept when its absolute path ends with "superTinker" or "patch", when
     * its parent is named "patch", or when the filter accepts it. A directory that still holds a
     * kept child fails to delete, which is only logged.
     */
    public static void deleteFileRecursively(File tinkerFolder, FileFilter filter) {
        if (tinkerFolder.isDirectory()) {
            File[] files = tinkerFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFileRecursively(f, filter);
                }
            }
        }

        if (tinkerFolder.getAbsolutePath().endsWith("superTinker")) {
            Logger2.debug("Tinker.TinkerSwapHelper", "No need to delete tinker dir:" + tinkerFolder.getAbsolutePath());
            return;
        }

        if (tinkerFolder.getAbsolutePath().endsWith("patch")) {
            Logger2.debug("Tinker.TinkerSwapHelper", "No need to delete patch dir:" + tinkerFolder.getAbsolutePath());
            return;
        }

        if (tinkerFolder.getParentFile().getName().equals("patch")) {
            Logger2.debug("Tinker.TinkerSwapHelper", "No need to delete patch file:" + tinkerFolder.getAbsolutePath());
            return;
        }

        if (filter != null && filter.accept(tinkerFolder)) {
            Logger2.debug("Tinker.TinkerSwapHelper", "No need to delete patch dir:" + tinkerFolder.getAbsolutePath());
            return;
        }

        if (!tinkerFolder.delete()) {
            Logger2.debug("Tinker.TinkerSwapHelper", "Failed to delete file:" + tinkerFolder.getAbsolutePath());
        }
    }

    /**
     * Returns true when the marker file is missing or unreadable. Otherwise it is true only if the
     * first line is exactly "left", so "right" or an empty file means right is active.
     */
    private static boolean isLeftActive(Context context) {
        File tinkerFolder = getTinkerFolder(context);
        File active = new File(tinkerFolder, "active");
        if (active.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(active));
                try {
                    return "left".equals(reader.readLine());
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    /**
     * Replaces the marker by deleting it and writing it again. If the marker is missing and
     * superTinker does not exist yet, it only creates the folder and returns without writing,
     * which leaves isLeftActive on its left default. Write errors are swallowed.
     */
    private static void setActiveSide(Context context, boolean isLeft) {
        File tinkerFolder = getTinkerFolder(context);
        File active = new File(tinkerFolder, "active");
        if (active.exists()) {
            if (!active.delete()) {
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to delete file:" + active.getAbsolutePath());
            }
        } else if (!tinkerFolder.exists()) {
            if (!tinkerFolder.mkdirs()) {
                Logger2.debug("Tinker.TinkerSwapHelper", "Failed to create directory:" + tinkerFolder.getAbsolutePath());
            }
            return;
        }

        try {
            Writer out = new BufferedWriter((new OutputStreamWriter(new FileOutputStream(active), "UTF-8")));

            try {
                out.write(isLeft ? "left" : "right");
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Lists the .dex files in the read side's dex folder and ignores other files. When the folder
     * is missing or has no entries, the result is the immutable Collections.emptyList(). Paths are
     * sorted in reverse order, so ".../classes2.dex" comes before ".../classes.dex" because '2'
     * sorts after '.'.
     */
    public static List<String> getDexFiles(Context context) {
        File dexFolder = new File(getReadFolder(context), "dex");
        File[] files;
        if (dexFolder != null && dexFolder.isDirectory()) {
            files = dexFolder.listFiles();
        } else {
            Logger2.debug("Tinker.TinkerSwapHelper", "No local dex folder: First run since installation.");

            if (dexFolder == null) {
                Logger2.debug("Tinker.TinkerSwapHelper", "Couldn't create dex code folder");
                return Collections.emptyList();
            }

            files = null;
        }

        List<String> dexFiles;

        if (files != null && files.length != 0) {

            dexFiles = new ArrayList<String>(files.length);

            for (File file : files) {
                if (file.getName().endsWith(".dex")) {
                    String absolutePath = file.getPath();
                    dexFiles.add(absolutePath);
                }
            }

            Collections.sort(dexFiles, Collections.reverseOrder());

        } else {
            Logger2.debug("Tinker.TinkerSwapHelper", "Cannot find dex classes; not patching them in");

            dexFiles = Collections.emptyList();
        }

        return dexFiles;
    }

    /**
     * Builds the lib path from the fixed /data/data/<package> prefix in getAppDataPath rather than
     * from the Context's directories.
     */
    public static File getLibFolder(Context context) {
        return new File(getAppDataPath(context.getPackageName()), "lib");
    }

    public static String getAppDataPath(String packageName) {
        return "/data/data/" + packageName;
    }

}
