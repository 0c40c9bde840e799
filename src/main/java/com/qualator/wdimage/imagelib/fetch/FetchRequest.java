/*
 * Holds a snapshot of a builder's fetch settings and dispatches itself to the chosen
 * FetchBehavior. The constructor copies each builder value. The URL-shaping values (width, height,
 * cp, sd, tag colour and text, zoom, image format, url-format flag) go into one fresh
 * ImageUrlFormat, which getWidth and getHeight read from. Behaviors then read everything back
 * through the getters.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.load.callback.ImageLoadCallback;

/**
 * Carries all parameters of one fetch and hands itself to its FetchBehavior. Instances come only
 * from FetchRequestBuilder.build.
 */
public class FetchRequest {

    private Uri uri;
    private FetchBehavior behavior;
    private final DraweeView draweeView;
    private final ImageLoadCallback callBack;
    private final Priority priority;
    /**
     * Width and height live only inside urlFormat; there are no separate fields for them here.
     */
    private final ImageUrlFormat urlFormat;
    private final boolean autoRotate;
    private final ImageRequest.RequestLevel requestLevel;
    private final Postprocessor postprocessor;
    private final ControllerListener listener;
    private final ImageRequest imageRequest;
    private final ImageDecodeOptions decodeOptions;

    /**
     * Protected, so instances are made by FetchRequestBuilder.build in this package or by
     * subclasses.
     */
    protected FetchRequest(FetchRequestBuilder builder) {
        this.behavior = builder.getBehavior();
        this.uri = builder.getUri();
        // A new ImageUrlFormat is made for each request, so requests built from the same builder
        // never share one.
        this.urlFormat = new ImageUrlFormat();
        this.urlFormat.setWidth(builder.getWidth());
        this.urlFormat.setHeight(builder.getHeight());
        this.urlFormat.setCp(builder.getCp());
        this.urlFormat.setSd(builder.getSd());
        this.urlFormat.setTagColor(builder.getTagColor());
        this.urlFormat.setTagTxt(builder.getTagTxt());
        this.urlFormat.setZoom(builder.getZoom());
        this.urlFormat.setImgFormat(builder.getImgFormat());
        this.urlFormat.setUrlFormat(builder.isUrlFormat());
        this.draweeView = builder.getDraweeView();
        this.callBack = builder.getCallBack();
        this.autoRotate = builder.isAutoRotate();
        this.priority = builder.getPriority();
        this.requestLevel = builder.getRequestLevel();
        this.postprocessor = builder.getPostprocessor();
        this.listener = builder.getListener();
        this.imageRequest = builder.getImageRequest();
        this.decodeOptions = builder.getDecodeOptions();
    }

    /**
     * The builder has no default behavior, so setBehavior must have been called, or this throws
     * NullPointerException.
     */
    public void execute() {
        behavior.execute(this);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Returns 0 when unset, and both behaviors treat 0 as no resize.
     */
    public int getWidth() {
        return urlFormat.getWidth();
    }

    public int getHeight() {
        return urlFormat.getHeight();
    }

    public DraweeView getDraweeView() {
        return draweeView;
    }

    public ImageLoadCallback getCallBack() {
        return callBack;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public Priority getPriority() {
        return priority;
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        return requestLevel;
    }

    /**
     * Returns the live object, so changes made through it also change what getWidth and getHeight
     * return.
     */
    public ImageUrlFormat getUrlFormat() {
        return urlFormat;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    public ControllerListener getListener() {
        return listener;
    }

    /**
     * The caller-supplied request, which DraweeViewFetchBehavior uses as the low-resolution
     * request, not the main one.
     */
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public ImageDecodeOptions getDecodeOptions() {
        return decodeOptions;
    }

    /**
     * Leaves out urlFormat, listener, postprocessor, imageRequest and decodeOptions.
     */
    @Override
    public String toString() {
        return "WdFetcher{" +
                "fetchBehavior=" + behavior +
                ", imgUri=" + uri +
                ", autoRotateEnabled=" + autoRotate +
                ", priority=" + priority +
                ", requestLevel=" + requestLevel +
                ", mDraweeView=" + draweeView +
                ", callBack=" + callBack +
                '}';
    }
}
