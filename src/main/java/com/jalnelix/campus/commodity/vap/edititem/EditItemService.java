package com.jalnelix.campus.commodity.vap.edititem;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.koudai.AppContext;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ===================================
 * <p/>
 * 功能描述:编辑商品Service
 * <p/>
 * ===================================
 */
public class EditItemService extends CommodityVapBase<EditItemRequest, Boolean> {

    /**
     * Entries with this prefix still need uploading; any other entry is submitted unchanged.
     */
    private final String localScheme = "file://";
    private List<String> localPaths = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<String> failedUrls = new ArrayList<>();
    private ExecutorService executor;
    /**
     * Each image counts down once per pass: at once when not local, on fetch failure, or in either
     * upload callback.
     */
    private CountDownLatch uploadLatch;
    private AtomicInteger failCount;
    private String tempDir;

    public EditItemService(Context context) {
        super(context);
        // With an unbounded queue the pool stays at five threads; allowCoreThreadTimeOut lets them
        // end after 60 idle seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 10,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    /**
     * Returns once fetches are queued; the result reaches callback from processAndSubmit's thread.
     * The lists, latch and counter are instance fields, so run one upload per instance at a time.
     */
    public void uploadImages(List<String> localPaths,
                             EditItemRequest param,
                             final Callback<Boolean> callback) {
        this.localPaths.addAll(localPaths);
        imageUrls.addAll(localPaths);
        // Example: three paths, one already remote, give a latch of 3, and the remote one counts
        // down at once.
        uploadLatch = new CountDownLatch(localPaths.size());
        failCount = new AtomicInteger(0);
        tempDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "campus_commodity_temp";
        for (int i = 0, len = localPaths.size(); i < len; i++) {
            downloadImage(localPaths.get(i), i);
        }
        editItemAsync(param, callback);
    }

    /**
     * Needs uploadLatch from uploadImages; on interrupt the stack trace is printed and callback is
     * never called.
     */
    public void editItemAsync(final EditItemRequest param, final Callback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processAndSubmit(param, callback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void clearTemp() {
        localPaths.clear();
        imageUrls.clear();
        failedUrls.clear();
        ErrorMessageUtil.deleteFile(new File(tempDir));
    }

    private void processAndSubmit(final EditItemRequest tempParam, final Callback callback) throws InterruptedException {
        uploadLatch.await();
        // Retry the images that failed in the first pass once
        uploadLatch = new CountDownLatch(failCount.get());
        // The lock stops pool callbacks appending to failedUrls while it is walked; downloadImage
        // re-enters the same monitor, which Java allows.
        if (failedUrls != null && failedUrls.size() > 0) {
            synchronized (localPaths) {
                for (int i = 0, len = failedUrls.size(); i < len; i++) {
                    downloadImage(failedUrls.get(i), i);
                }
            }
        }
        uploadLatch.await();
        if (allImagesUploaded()) {
            submitItem(tempParam, callback);
        } else {
            clearTemp();
            if (callback != null) {
                ToastUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new Status(-1, "", "编辑图片失败,请重试"));
                    }
                });
            }
        }
    }

    private void submitItem(EditItemRequest param, final Callback callback) {
        // The request holds the imageUrls list itself, so clearTemp after the callback empties
        // itemImgs as well.
        param.itemImgs = imageUrls;
        VapManager.getInstance().getService(EditItemApi.class).editItem(param, new SafeApiCallback<Boolean>((Activity) context) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
                clearTemp();
            }

            @Override
            public void onFailure(Status status, VapException e) {
                if (callback != null) {
                    callback.onFailure(status);
                }
                clearTemp();
            }
        });
    }

    private boolean allImagesUploaded() {
        for (String url : imageUrls) {
            if (url.startsWith(localScheme)) {
                return false;
            }
        }
        return true;
    }

    /**
     * url must sit in localPaths, or indexOf gives -1 and remove throws; i only feeds the temp
     * file name.
     */
    private void downloadImage(final String url, int i) {
        // Images without the local scheme need no upload
        if (!url.startsWith(localScheme)) {
            uploadLatch.countDown();
            return;
        }
        String fName = String.format("img_%s_%s_.png", System.nanoTime(), i);
        final File target = new File(tempDir, fName);
        // The slot now names the temp file, the key the upload callbacks look up.
        synchronized (localPaths) {
            int index = localPaths.indexOf(url);
            localPaths.remove(index);
            localPaths.add(index, target.getPath());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ErrorMessageUtil.downloadImage(url, target.getPath(), new ErrorMessageUtil.DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        uploadImage(target);
                    }

                    @Override
                    public void onFailure() {
                        // The source goes back in its slot, so the retry finds it again.
                        synchronized (localPaths) {
                            localPaths.set(localPaths.indexOf(target.getPath()), url);
                            failedUrls.add(url);
                        }
                        failCount.incrementAndGet();
                        uploadLatch.countDown();
                    }
                });
            }
        });
    }

    private void uploadImage(final File file) {
        UploadManager.getInstance(AppContext.getAppContext()).upload(file, new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                synchronized (localPaths) {
                    // Looked up by getAbsolutePath while localPaths stores target.getPath(), so
                    // this depends on tempDir being absolute.
                    int index = localPaths.indexOf(file.getAbsolutePath());
                    imageUrls.remove(index);
                    imageUrls.add(index, result.getSchemeUrl());
                }
                uploadLatch.countDown();
            }

            @Override
            public void onProgress(long current, long total, boolean done) {

            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
                // The retry copies and uploads the temp file again, as a local file:// entry.
                String source = localScheme + file.getAbsolutePath();
                synchronized (localPaths) {
                    localPaths.set(localPaths.indexOf(file.getAbsolutePath()), source);
                    failedUrls.add(source);
                }
                failCount.incrementAndGet();
                uploadLatch.countDown();
            }
        });
    }
}
