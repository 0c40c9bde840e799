/*
 * Uploads a file as an image/jpeg POST through one shared OkHttpClient and reports back on the
 * main thread. getInstance builds a single instance and reads the upload URL once. upload checks
 * the file, enqueues the call, and both OkHttp callbacks post their outcome to the main looper.
 */
package com.qualator.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.qualator.network.vap.R;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads an image file to the image service (POST of the bytes to {vap_https}/upload/image) and
 * returns the URL the service serves it at ({"schemeUrl":…}).
 */
public class UploadManager {
    private static UploadManager instance;

    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    private UploadManager(Context context) {
        url = context.getString(R.string.vap_https) + "/upload/image";
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore the
     * context passed.
     */
    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void upload(final File file, final UploadCallback<UploadResult> callback) {
        // A null or non-regular file fails at once, on the caller's thread, with code -1 and no
        // throwable.
        if (file == null || !file.isFile()) {
            callback.onFailure(new Status(-1, "no file " + file), null);
            return;
        }
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.onFailure(new Status(-1, e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read on OkHttp's thread before posting, because reading the network
                // stream on the main thread is not allowed.
                final String body = response.body().string();
                main.post(() -> {
                    if (code == 200) {
                        // On 200 a single onProgress reports the whole file as done, just before
                        // onSuccess; no progress is reported before that. Any other code fails
                        // with that code and the raw body.
                        callback.onProgress(file.length(), file.length(), true);
                        callback.onSuccess(JSON.parseObject(body, UploadResult.class));
                    } else {
                        callback.onFailure(new Status(code, body), null);
                    }
                });
            }
        });
    }
}
