package com.qualator.upload;

import com.qualator.upload.model.Status;

/**
 * Outcome of an upload, on the main thread.
 */
public interface UploadCallback<T> {
    void onProgress(long current, long total, boolean done);

    void onSuccess(T result);

    void onFailure(Status status, Throwable throwable);
}
