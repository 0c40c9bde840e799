/*
 * Fetches a decoded bitmap through the Fresco pipeline and hands it to an ImageLoadCallback
 * instead of a view. After normalizing the URI, it requires a scheme and a callback. It builds the
 * ImageRequest the way DraweeViewFetchBehavior does, then subscribes to the pipeline's data
 * source. Success, failure and cancellation are forwarded to the callback on the UI thread, each
 * labelled with the normalized URI string.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.load.callback.ImageLoadCallback;
import com.qualator.wdimage.imagelib.util.ImageUrls;
import com.qualator.wdimage.imagelib.util.UtEventReporter;

public class FrescoFetchBehavior implements FetchBehavior {

    @Override
    public void execute(final FetchRequest fetchRequest) {
        final Uri uri = UtEventReporter.normalizeUri(fetchRequest.getUri());
        final ImageLoadCallback callBack = fetchRequest.getCallBack();
        // The view behavior silently skips a missing scheme; here, a missing scheme or callback
        // throws before any request is built.
        if (UriUtil.getSchemeOrNull(uri) == null || callBack == null) {
            throw new UnsupportedOperationException("Unsupported image url: "
                    + uri + "callBack:" + callBack);
        }


        ImageRequest imageRequest;
        if (UriUtil.isNetworkUri(uri)) {
            // The view is optional here, so buildUrl may receive null for it.
            String url = ImageUrls.buildUrl(fetchRequest.getDraweeView(),
                    uri, fetchRequest.getUrlFormat());

            // Network URIs never get ResizeOptions, whatever the host; width and height reach the
            // fetch only through the urlFormat given to buildUrl.
            imageRequest = ImageRequestFactory.create(Uri.parse(url),
                    fetchRequest.getRequestLevel(),
                    fetchRequest.getPriority(),
                    null,
                    fetchRequest.isAutoRotate(),
                    fetchRequest.getPostprocessor(),
                    fetchRequest.getDecodeOptions());

            //建立新老url的映射关系
            ImageConfig.getInstance().getUrlMap().put(url, uri.toString());
            if (ImageConfig.getInstance().isDebug()) {
                Log.e("FetchImgForCallback", "old url:" + fetchRequest.getUri().toString() + " |new url:" + url);
            }
        } else {
            // This branch passes the raw request URI to the factory, while the callbacks below
            // report the normalized string.
            imageRequest = ImageRequestFactory.create(fetchRequest.getUri(),
                    fetchRequest.getRequestLevel(),
                    fetchRequest.getPriority(),
                    fetchRequest.getWidth() > 0 && fetchRequest.getHeight() > 0 ?
                            new ResizeOptions(fetchRequest.getWidth(), fetchRequest.getHeight()) :
                            null,
                    fetchRequest.isAutoRotate(),
                    fetchRequest.getPostprocessor(),
                    fetchRequest.getDecodeOptions());

            if (ImageConfig.getInstance().isDebug()) {
                Log.e("FetchImgForCallback", "imageUrl:" + fetchRequest.getUri().toString());
            }
        }

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // fetchDecodedImage starts the request, and the subscriber below receives its outcome.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, null);
        // UiThreadImmediateExecutorService runs these methods on the main thread.
        // BaseBitmapDataSubscriber releases the image after onNewResultImpl returns, so a bitmap
        // kept beyond the callback must be copied.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Results that are not bitmaps arrive as null and trigger no callback at all.
                if (bitmap != null) {
                    callBack.onSuccess(uri.toString(), bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (ImageConfig.getInstance().isDebug()) {
                    if (dataSource.getFailureCause() != null) {
                        Log.e("FetchImgForCallback", "Failed Reason:" + dataSource.getFailureCause().getMessage());
                    }
                }
                // Runs whether or not debug logging found a cause.
                callBack.onFailure(uri.toString());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callBack.onCancel(uri.toString());
            }


        }, UiThreadImmediateExecutorService.getInstance());

    }

}
