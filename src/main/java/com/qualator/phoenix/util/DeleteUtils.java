/*
 * Removes a path and everything below it, then reports on the calling thread whether the path is
 * gone.
 */
package com.qualator.phoenix.util;

import java.io.File;

/**
 * Deletes a file or a folder with everything in it.
 */
public class DeleteUtils {

    public interface Callback {
        void onDeleted(String path, boolean success);
    }

    public static void delete(String path, Callback callback) {
        boolean success = delete(new File(path));
        if (callback != null) {
            callback.onDeleted(path, success);
        }
    }

    /**
     * Children go first, because File.delete fails on a folder that is not empty. A child that
     * stays behind shows up as the folder's own delete failing.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that no longer exists counts as a success.
        return file.delete() || !file.exists();
    }
}
