package com.jalnelix.campus.commodity.vap.additem;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.koudai.AppContext;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;
import com.jalnelix.campus.base.util.UtTracker;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AddItemTask extends CommodityVapBase<AddItemRequest, Boolean> {
    /**
     * Marks an image that is still a local file; allImagesUploaded treats any final entry with
     * this prefix as not uploaded.
     */
    private final String FILE_PREFIX = "file://";
    /**
     * Counts images still in flight and is replaced for the retry round; submit expects
     * submitWithImages to have created it first.
     */
    private CountDownLatch pendingLatch;
    private List<String> localPaths = new ArrayList<>();
    /**
     * Same positions as localPaths; each entry starts as the given path and is swapped for the
     * upload's scheme URL on success.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Sources for the retry round, added by both download and upload failures.
     */
    private List<String> failedPaths = new ArrayList<>();
    private AtomicInteger failCount;
    private ExecutorService executor;
    private String tempDir;

    public AddItemTask(Context context) {
        super(context);
        // With an unbounded queue, extra tasks wait rather than adding threads past the 5 core
        // ones; idle core threads end after 60 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 10, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public void submitWithImages(List<String> localPaths, AddItemRequest request, Callback<Boolean> callback) {
        this.localPaths.addAll(localPaths);
        this.uploadedUrls.addAll(localPaths);
        pendingLatch = new CountDownLatch(localPaths.size());
        failCount = new AtomicInteger(0);

        /* 下载图片的临时目录 */
        tempDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "campus_commodity_temp";

        for (int i = 0; i < localPaths.size(); i++) {
            uploadLocalImage(localPaths.get(i), i);
        }

        // submit runs on the pool and blocks there until the uploads finish, so this method
        // returns without waiting.
        submit(request, callback);
    }

    public void submit(final AddItemRequest request, final Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    waitAndSubmit(request, callback);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清空路径列表，删除临时下载的图片文件
     */
    private void clearTempFiles() {
        this.localPaths.clear();
        this.uploadedUrls.clear();
        this.failedPaths.clear();
        ErrorMessageUtil.deleteFile(new File(tempDir));
    }

    /**
     * 等待所有图片上传完成，调用addItem接口
     */
    private void waitAndSubmit(final AddItemRequest request, final Callback<Boolean> callback) throws InterruptedException {
        pendingLatch.await();
        /**
         * 如果全部上传完成没有失败事件，直接提交整个添加商品请求
         */
        pendingLatch = new CountDownLatch(failCount.get());

        // 重新上传一次失败图片
        if (failedPaths != null && failedPaths.size() > 0) {
            synchronized (localPaths) {
                int retryCount = failedPaths.size();
                for (int i = 0; i < retryCount; i++) {
                    // uploadLocalImage finds the image's slot again by looking the source up in
                    // localPaths, where the failure handlers put it back.
                    uploadLocalImage(failedPaths.get(i), i);
                }
            }
        }
        // Waits for the retries; each one counts this latch down once, whether it succeeds or
        // fails again.
        pendingLatch.await();
        // 上传编辑图片失败后,进行重试,如果经过重试成功上传，则进行提交,如果重新上传失败，提示重试
        if (!allImagesUploaded()) {
            clearTempFiles();
            if (callback != null) {
                // The callback is handed to ToastUtil.post instead of being run on this pool
                // thread.
                ToastUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new Status(-1, "", "编辑图片失败,请重试"));
                    }
                });
            }
        } else {
            submitItem(request, callback);
        }
    }

    /**
     * 发送添加商品请求
     * <p/>
     * 添加完成后，清理下载的临时文件
     */
    private void submitItem(final AddItemRequest request, final Callback<Boolean> callback) {
        // The images keep the caller's order, with local entries replaced by uploaded URLs.
        request.itemImgs = uploadedUrls;
        VapManager.getInstance().getService(AddItemApi.class).addItem(request, new SafeApiCallback<Boolean>((Activity) context) {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                /* 清理下载的临时文件 */
                clearTempFiles();
            }

            @Override
            public void onFailure(Status status, VapException exception) {
                if (callback != null) {
                    callback.onFailure(status);
                }
                /* 清理下载的临时文件 */
                clearTempFiles();
            }
        });
    }

    private boolean allImagesUploaded() {
        for (String path : uploadedUrls) {
            if (path.startsWith(FILE_PREFIX)) {
                return false;
            }
        }
        return true;
    }

    private void uploadLocalImage(final String localPath, int pos) {
        if (!localPath.startsWith(FILE_PREFIX)) {
            pendingLatch.countDown();
        } else {
            // nanoTime plus the position keeps names apart, for example img_123456_2_.png for
            // position 2.
            final File target = new File(tempDir, String.format("img_%s_%s_.png", System.nanoTime(), pos));
            // The slot switches to the temp path before the download starts, so uploadFile can
            // find the position from the file it uploads.
            synchronized (localPaths) {
                int i = localPaths.indexOf(localPath);
                localPaths.remove(i);
                localPaths.add(i, target.getPath());
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // On success the temp file is uploaded, and the upload callbacks count the
                    // latch down.
                    ErrorMessageUtil.downloadImage(localPath, target.getPath(), new ErrorMessageUtil.DownloadCallback() {

                        @Override
                        public void onSuccess(File file) {
                            uploadFile(target);
                        }

                        @Override
                        public void onFailure() {
                            // The source goes back in its slot, so the retry finds it again.
                            synchronized (localPaths) {
                                localPaths.set(localPaths.indexOf(target.getPath()), localPath);
                                failedPaths.add(localPath);
                            }
                            failCount.incrementAndGet();
                            pendingLatch.countDown();
                        }
                    });
                }
            });
        }
    }

    private void uploadFile(final File file) {
        UploadManager.getInstance(AppContext.getContext()).upload(file, new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                synchronized (localPaths) {
                    // The temp file's path locates the slot in localPaths, and the same index is
                    // used in uploadedUrls because both lists share positions.
                    int pos = localPaths.indexOf(file.getAbsolutePath());
                    uploadedUrls.remove(pos);
                    uploadedUrls.add(pos, result.getSchemeUrl());
                }
                pendingLatch.countDown();
            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable e) {
                // The retry copies and uploads the temp file again, as a local file:// entry.
                String source = FILE_PREFIX + file.getAbsolutePath();
                synchronized (localPaths) {
                    localPaths.set(localPaths.indexOf(file.getAbsolutePath()), source);
                    failedPaths.add(source);
                }
                failCount.incrementAndGet();
                pendingLatch.countDown();
                //post ut
                UtEvent event = new UtEvent().setEventId(3112);
                event.setValue(String.valueOf(file.length()));
                event.setResult(String.valueOf(false));
                HashMap<String, String> ext = new HashMap<>();
                ext.put("failReason", status.getMessage());
                event.setExt(ext);
                UtTracker.trackEvent(event);
            }

            @Override
            public void onProgress(long uploadedBytes, long totalBytes, boolean isDone) {

            }
        });
    }
}
