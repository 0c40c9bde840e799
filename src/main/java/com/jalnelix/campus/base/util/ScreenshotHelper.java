/*
 * Captures a view into a bitmap on the calling thread. It then writes the bitmap on a new
 * background thread as a timestamped image in a QrCode folder and asks the media scanner to index
 * it. Callers build an instance with create() and must call setView before shot. The result comes
 * back through ShotCallback, posted to the view's UI thread with view.post. The static directory
 * helpers use an external storage folder when write permission is granted and storage is usable,
 * fall back to the app's external cache directory, and create subfolders on demand.
 */
package com.jalnelix.campus.base.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 截图帮助类
 */

public final class ScreenshotHelper {
    /**
     * Held weakly so a pending helper does not keep the view alive; shot throws if setView was
     * never called or the view has been collected.
     */
    private WeakReference<View> viewRef;
    /**
     * Read by shot and passed to saveBitmap, where 1 selects JPEG and 2 selects PNG; any other
     * value makes saveBitmap throw, which shot reports through onError.
     */
    private int format = 2; // 1: jpg, 2: png

    private ScreenshotHelper() {
    }

    public static ScreenshotHelper create() {
        return new ScreenshotHelper();
    }

    /**
     * Rejects null with an exception so shot's precondition can be met, and returns this so it
     * chains after create().
     */
    public ScreenshotHelper setView(View view) {
        if (view == null) {
            throw new RuntimeException("view must not be null");
        }
        this.viewRef = new WeakReference<>(view);
        return this;
    }

    /**
     * Returns null only for a null view; otherwise draws the view at its current size into an
     * RGB_565 bitmap, which has no alpha, so white is painted first as the background. The
     * translate undoes the view's scroll offset so the visible content lands at the bitmap origin.
     * A view not yet laid out has width or height 0, and Bitmap.createBitmap throws
     * IllegalArgumentException for that.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE); // 白色背景
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        return b;
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so gallery apps list the saved
     * image; it does nothing for a null context, a null file or a file that does not exist.
     */
    private void scanMediaFile(Context context, File photo) {
        if (context == null) {
            return;
        }
        if (photo == null) {
            return;
        }
        if (!photo.exists()) {
            return;
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 截图
     */
    public void shot(final ShotCallback callback) {
        if (viewRef == null || viewRef.get() == null) {
            throw new RuntimeException("You must call setView(...) before calling shot(...)");
        }
        // The capture runs on the calling thread because drawing a view belongs on the UI thread;
        // only the encoding and file write move to the worker thread below.
        final Bitmap bitmap = captureView(viewRef.get());
        if (bitmap == null) {
            if (callback != null) {
                callback.onError("bitmap获取失败");
            }
            return;
        }
        // Taken into a strong local so the worker thread keeps the view reachable until it has
        // posted its result.
        final View view = viewRef.get();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (view != null) {
                        Context context = view.getContext();
                        // saveBitmap returns null for a null context and throws on I/O errors or
                        // an unknown format; both cases end in onError on the UI thread.
                        final File file = saveBitmap(context, bitmap, format);
                        //使用系统方法扫描新增的图片、解决新增文件保存到相册中时手机不能刷新
                        scanMediaFile(context, file);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (file == null) {
                                    if (callback != null) {
                                        callback.onError("保存文件失败");
                                    }
                                    return;
                                }
                                if (callback != null) {
                                    callback.onSuccess(file);
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    try {
                        // Errors are also delivered through view.post; if view is null here, post
                        // throws NullPointerException, which is printed, and no callback runs.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(e.getMessage());
                                }
                            }
                        });
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * @return 图片保存的根目录，不可用时为null
     */
    public static File getStorageDir(Context context) {
        // Picks a wdcampus folder at the external storage root when WRITE_EXTERNAL_STORAGE is
        // granted and storage is mounted or non-removable. Otherwise it uses the app's external
        // cache directory, which may be null. Exceptions from either lookup are printed and
        // treated as no result.
        File dir = null;

        // 优先使用外部存储根目录下的wdcampus目录
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
                dir = new File(Environment.getExternalStorageDirectory(), "wdcampus");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 退回到外部缓存目录
        try {
            if (dir == null) {
                // The app's own external folder needs no permission (the only one left from SDK 29).
                dir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dir != null) {
            if (!dir.exists()) {
                // mkdir creates only the last path segment and its result is not checked, so the
                // returned directory may not exist.
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * Returns the QrCode subfolder of getStorageDir, creating it along with any missing parents,
     * or null when no storage root is available.
     */
    public static File getQrCodeDir(Context context) {
        File parentDir = getStorageDir(context);
        if (parentDir == null) {
            return null;
        } else {
            File reDir = new File(parentDir, "QrCode");
            if (!reDir.exists()) {
                reDir.mkdirs();
            }
            return reDir;
        }
    }

    /**
     * Same as getQrCodeDir but for a Camera subfolder.
     */
    public static File getCameraDir(Context context) {
        File parentDir = getStorageDir(context);
        if (parentDir == null) {
            return null;
        } else {
            File reDir = new File(parentDir, "Camera");
            if (!reDir.exists()) {
                reDir.mkdirs();
            }
            return reDir;
        }
    }

    /**
     * 目标路径下新建文件来保存二维码图片
     *
     * @param format 图片格式
     * @return 生成的图片
     */
    private File saveBitmap(Context context, Bitmap bitmap, int format) throws Exception {
        // Returns null without writing when context or bitmap is null. The file name is the
        // current time in milliseconds plus the extension, such as <millis>.png, so an existing
        // file with the same name is deleted before the new one is created.
        File destFile = null;
        if (context == null) {
            return destFile;
        }
        if (bitmap == null) {
            return destFile;
        }
        File dir = getQrCodeDir(context);

        Bitmap.CompressFormat fmt;
        String name;
        if (format == 1) {
            fmt = Bitmap.CompressFormat.JPEG;
            name = System.currentTimeMillis() + ".jpg";
        } else if (format == 2) {
            fmt = Bitmap.CompressFormat.PNG;
            name = System.currentTimeMillis() + ".png";
        } else {
            throw new Exception("Unknown format: " + format);
        }

        destFile = new File(dir, name);
        if (destFile.exists()) {
            if (!destFile.delete()) {
            }
        }
        destFile.getParentFile().mkdirs();
        destFile.createNewFile();

        FileOutputStream fileOutputStream = new FileOutputStream(destFile);
        try {
            // Quality 90 only affects JPEG, because PNG is lossless and ignores it. The finally
            // block closes the stream even when compress or flush throws, and the exception then
            // propagates to shot.
            bitmap.compress(fmt, 90, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        return destFile;
    }

    /**
     * Both methods run on the view's UI thread via view.post, except onError for a failed capture,
     * which runs on the thread that called shot.
     */
    public interface ShotCallback {
        void onSuccess(File file);

        void onError(String error);
    }
}
