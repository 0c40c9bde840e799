/*
 * Builds a Fresco controller for the view carried by a FetchRequest and installs it on that view.
 * The URI is normalized first. Network URIs are rewritten through ImageUrls.buildUrl and recorded
 * in the shared ImageConfig URL map, keyed by the rewritten URL with the original as the value.
 * OkHttpFetcher later uses that entry to report against the original. Other schemes go to the
 * pipeline unchanged, and both branches build their ImageRequest through
 * ImageRequestFactory.create.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;
import android.util.Log;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.util.ImageUrls;
import com.qualator.wdimage.imagelib.util.UtEventReporter;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Does nothing at all when the request carries no DraweeView.
 */
public class DraweeViewFetchBehavior implements FetchBehavior {

    @Override
    public void execute(FetchRequest fetchRequest) {

        // Normalization happens before any scheme test, so every check below sees the normalized
        // form rather than the raw request URI.
        Uri uri = UtEventReporter.normalizeUri(fetchRequest.getUri());
        // Stays null when the URI has no scheme, yet the controller below is still built and
        // installed, just without a main image request.
        ImageRequest imageRequest = null;

        if (fetchRequest.getDraweeView() != null) {
            if (UriUtil.getSchemeOrNull(uri) != null) {
                if (UriUtil.isNetworkUri(uri)) {
                    String url = ImageUrls.buildUrl(fetchRequest.getDraweeView(),
                            uri, fetchRequest.getUrlFormat());
                    ResizeOptions resizeOptions = null;
                    // For hosts that isImageHost accepts, resizeOptions stays null and sizing is
                    // left to the URL built from getUrlFormat.
                    if (!ImageUrls.isImageHost(uri)) {
                        // Both sides must be positive: width 200 with height 0 gives no resize.
                        if (fetchRequest.getWidth() > 0 && fetchRequest.getHeight() > 0) {
                            resizeOptions = new ResizeOptions(fetchRequest.getWidth(),
                                    fetchRequest.getHeight());
                        }
                    }

                    // The pipeline fetches the rewritten URL, not the original one.
                    imageRequest = ImageRequestFactory.create(Uri.parse(url),
                            fetchRequest.getRequestLevel(),
                            fetchRequest.getPriority(),
                            resizeOptions,
                            fetchRequest.isAutoRotate(),
                            fetchRequest.getPostprocessor(),
                            fetchRequest.getDecodeOptions());

                    //建立新老url的映射关系
                    ImageConfig.getInstance().getUrlMap().put(url, uri.toString());
                    if (ImageConfig.getInstance().isDebug()) {
                        Log.e("FetchImgForView", "old url:" + uri.toString() + " |new url:" + url);
                    }
                } else {
                    // Non-network schemes, such as the res URIs from
                    // FetchRequestBuilder.fromResId, keep their URI and get resize options
                    // whenever both sizes are positive.
                    ImageRequest.RequestLevel requestLevel = fetchRequest.getRequestLevel();
                    Priority priority = fetchRequest.getPriority();
                    boolean autoRotate = fetchRequest.isAutoRotate();
                    Postprocessor postprocessor = fetchRequest.getPostprocessor();
                    ImageDecodeOptions imageDecodeOptions = fetchRequest.getDecodeOptions();
                    ResizeOptions resizeOptions = null;
                    if (fetchRequest.getWidth() > 0 && fetchRequest.getHeight() > 0) {
                        resizeOptions = new ResizeOptions(fetchRequest.getWidth(),
                                fetchRequest.getHeight());
                    }

                    imageRequest = ImageRequestFactory.create(uri, requestLevel, priority
                            , resizeOptions, autoRotate, postprocessor, imageDecodeOptions);

                    if (ImageConfig.getInstance().isDebug()) {
                        Log.e("FetchImgForView", "url:" + uri.toString());
                    }
                }
            }

            // The old controller is passed so Fresco can reuse it. The request's own ImageRequest
            // becomes the low-resolution request. Tap-to-retry is on only for a WdImageView whose
            // isTapToRetry is true.
            AbstractDraweeController newController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(fetchRequest.getDraweeView().getController())
                    .setControllerListener(fetchRequest.getListener())
                    .setAutoPlayAnimations(true)
                    .setLowResImageRequest(fetchRequest.getImageRequest())
                    .setTapToRetryEnabled(fetchRequest.getDraweeView() instanceof WdImageView
                            && ((WdImageView) fetchRequest.getDraweeView()).isTapToRetry())
                    .build();
            // Attaching the controller hands loading and display over to Fresco.
            fetchRequest.getDraweeView().setController(newController);
        }

    }

}
