package com.qualator.upload;

import com.qualator.upload.model.Status;

/**
 * The outcome of one upload, told on the main thread.
 */
public interface UploadCallback<T> {
    void onSuccess(T result);

    void onFailure(Status status, Throwable throwable);

    void onProgress(long uploadedBytes, long totalBytes, boolean isDone);
}
