package com.jalnelix.campus.commodity.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The text a screen shows for a failed call, and the temp copies of the pictures an item is
 * saved with.
 */
public class ErrorMessageUtil {

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }

    /**
     * The status description as sent, or a general message when the server gave none.
     */
    public static String getErrorMessage(String description) {
        return TextUtils.isEmpty(description) ? "系统开小差了，请稍后重试" : description;
    }

    /**
     * Copies the picture at src (a file:// or http(s) address) to destPath, making its folder,
     * and reports on the calling thread.
     */
    public static void downloadImage(String src, String destPath, DownloadCallback callback) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (InputStream in = new URL(src).openStream(); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            dest.delete();
            callback.onFailure();
            return;
        }
        callback.onSuccess(dest);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
