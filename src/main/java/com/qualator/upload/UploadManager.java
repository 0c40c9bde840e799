package com.qualator.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the upload service (string setting upload_url): each file is POSTed as is and
 * the answer {"url": ...} names where it is served from. Uploads run off the main thread; the
 * callback is told on the main thread.
 */
public class UploadManager {
    private static UploadManager instance;

    private final String uploadUrl;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    private UploadManager(Context context) {
        uploadUrl = context.getString(R.string.upload_url);
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void upload(final File file, final UploadCallback<UploadResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UploadResult result = post(file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(file.length(), file.length(), true);
                            callback.onSuccess(result);
                        }
                    });
                } catch (final UploadException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.status, e);
                        }
                    });
                }
            }
        });
    }

    private UploadResult post(File file) throws UploadException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-File-Name", file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new UploadException(new Status(code, "upload refused: " + code));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            UploadResult result = JSON.parseObject(body.toString("UTF-8"), UploadResult.class);
            if (result == null || result.url == null) {
                throw new UploadException(new Status(code, "no url in the answer"));
            }
            return result;
        } catch (UploadException e) {
            throw e;
        } catch (Exception e) {
            throw new UploadException(new Status(-1, String.valueOf(e)));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    private static class UploadException extends Exception {
        final Status status;

        UploadException(Status status) {
            super(status.getMessage());
            this.status = status;
        }
    }
}
