package com.qualator.wdimage.imagelib.load.callback;

import android.graphics.Bitmap;

/**
 * Result of a view-less fetch (FrescoFetchBehavior), called on the UI thread with the url asked
 * for. The bitmap is only valid during onSuccess.
 */
public interface ImageLoadCallback {

    void onSuccess(String url, Bitmap bitmap);

    void onFailure(String url);

    void onCancel(String url);
}
