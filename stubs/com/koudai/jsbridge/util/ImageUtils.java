package com.koudai.jsbridge.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.koudai.ApplicationHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the maker's image saver (its library can't be had here): saveImage fetches the
 * image URL on a background thread into the app's Pictures folder (external files, writable
 * without a permission) and tells the user by a toast whether it was saved.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    public static void saveImage(final String url) {
        final Context context = ApplicationHolder.getApplication();
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String path = Uri.parse(url).getLastPathSegment();
                String ext = path != null && path.matches(".*\\.(png|gif|webp|jpe?g)$") ? path.substring(path.lastIndexOf('.')) : ".jpg";
                File file = new File(dir != null ? dir : context.getFilesDir(), "img_" + System.currentTimeMillis() + ext);
                boolean ok = false;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    ok = true;
                } catch (Exception e) {
                    Log.w(TAG, "cannot save " + url, e);
                    file.delete();
                }
                final String msg = ok ? "图片已保存: " + file.getPath() : "图片保存失败";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "saveImage").start();
    }
}
