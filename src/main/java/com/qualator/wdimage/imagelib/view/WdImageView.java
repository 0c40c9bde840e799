/*
 * A Fresco SimpleDraweeView whose loads all end in one FetchRequestBuilder chain that is built
 * with this view and a new DraweeViewFetchBehavior and executed at once. The two loadUrl overloads
 * fill in the default format from ImageConfig, zero sizes, cp off and null hooks, then pass to
 * loadUrlWithOptions. That method turns the string into a Uri and hands it to loadUriWithOptions.
 * loadResource runs the same kind of chain from a resource id. The remaining setters forward to
 * the view's GenericDraweeHierarchy to change the scale type, the placeholder, failure and
 * progress images, and the corner radius.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.fetch.DraweeViewFetchBehavior;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;

/**
 * 图片view
 */

public class WdImageView extends SimpleDraweeView {
    /**
     * False until setTapToRetry is called.
     */
    private boolean tapToRetry;

    public WdImageView(Context context) {
        super(context);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**================================== Load Image ========================================*/


    public void loadUrl(String url) {
        // Passes 0 for both sizes and null for every hook, so only the URL and the default format
        // reach the builder.
        loadUrlWithOptions(url, ImageConfig.getInstance().getDefaultImgFormat(), 0, 0, false, null, null, null, null);
    }

    public void loadUrl(String url, int viewW, int viewH) {
        loadUrlWithOptions(url, ImageConfig.getInstance().getDefaultImgFormat(), viewW, viewH, false, null, null, null, null);
    }

    public void loadUrlWithOptions(String url,
                                   String imgFormat,
                                   int width,
                                   int height,
                                   boolean cp,
                                   Postprocessor postprocessor,
                                   ControllerListener controllerListener,
                                   ImageRequest imageRequest,
                                   ImageDecodeOptions options) {

        // TextUtils.isEmpty treats null and empty alike, so both build the request from a null Uri
        // instead of parsing the string.
        loadUriWithOptions(TextUtils.isEmpty(url) ? null : Uri.parse(url),
                imgFormat,
                width,
                height,
                cp,
                postprocessor,
                controllerListener,
                imageRequest,
                options);

    }

    public void loadUriWithOptions(@Nullable final Uri uri,
                                   String imgFormat,
                                   int width,
                                   int height,
                                   boolean cp,
                                   Postprocessor postprocessor,
                                   ControllerListener controllerListener,
                                   ImageRequest imageRequest,
                                   ImageDecodeOptions options) {

        // The boolean cp goes to the builder as 1 or 0, and each load gets its own
        // DraweeViewFetchBehavior instance.
        FetchRequestBuilder builder = FetchRequestBuilder
                .fromUri(uri)
                .setImgFormat(imgFormat)
                .setWidth(width)
                .setHeight(height)
                .setCp(cp ? 1 : 0)
                .setDraweeView(this)
                .setBehavior(new DraweeViewFetchBehavior())
                .setPostprocessor(postprocessor)
                .setListener(controllerListener)
                .setImageRequest(imageRequest)
                .setDecodeOptions(options);
        // The request is executed as soon as it is built, and no reference to it is kept.
        builder.build().execute();
    }

    public void loadResource(int resid) {
        // Only the resource id, this view and a behavior are set; format, size, postprocessor,
        // listener and decode options stay at the builder's defaults.
        FetchRequestBuilder
                .fromResId(resid)
                .setDraweeView(this)
                .setBehavior(new DraweeViewFetchBehavior())
                .build()
                .execute();
    }

    /**================================== public method ====================================*/

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        // ZoomableDrawee overrides this with an empty method, so zoomable views ignore it.
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * 设置占位图
     */
    public void setPlaceHolderImg(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    /**
     * 设置图片加载失败时的占位图
     */
    public void setFailureImg(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    /**
     * 设置加载进度图片
     */
    public void setProgressImg(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    /**
     * 是否启用tap重试
     */
    public void setTapToRetry(boolean isTap) {
        // Kept for the loads that follow: DraweeViewFetchBehavior builds each controller with it
        // (a controller built here alone would carry no image request).
        tapToRetry = isTap;
    }

    public boolean isTapToRetry() {
        return tapToRetry;
    }

    /**
     * Does nothing when the hierarchy has no RoundingParams yet; the params are set back on the
     * hierarchy so it applies the new radius.
     */
    public void setCornersRadius(int r) {
        GenericDraweeHierarchy draweeHierarchy = getHierarchy();
        RoundingParams params = draweeHierarchy.getRoundingParams();
        if (null != params) {
            params.setCornersRadius(r);
            draweeHierarchy.setRoundingParams(params);
        }
    }
}
