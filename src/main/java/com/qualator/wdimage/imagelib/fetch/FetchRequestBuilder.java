/*
 * Fluent builder that gathers a FetchRequest's settings and produces it through build. The
 * constructor is private, so fromUri and fromResId are the entry points, and each setter returns
 * the builder for chaining. Defaults are high priority, full fetch and auto-rotate on; the image
 * format and url-format flag come from the ImageConfig singleton when the builder is created.
 * build can be called repeatedly, and each call creates a separate FetchRequest from the current
 * values.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.load.callback.ImageLoadCallback;

/**
 * Collects fetch parameters before build. Unset sizes stay 0, which means no resize anywhere.
 */
public class FetchRequestBuilder {

    /**
     * Has no default and must be set before FetchRequest.execute runs.
     */
    private FetchBehavior behavior;

    private Uri uri;

    private int width;

    private int height;

    /**
     * Passed through to ImageUrlFormat untouched; this class gives it no meaning.
     */
    private int cp;

    private int sd;

    private int tagColor;

    private String tagTxt;

    private int zoom; //缩放比

    /**
     * Read from ImageConfig at construction, as is urlFormat below, so a later change to the
     * config does not affect a builder that already exists.
     */
    private String imgFormat = ImageConfig.getInstance().getDefaultImgFormat();

    private DraweeView draweeView;

    private ImageLoadCallback callBack;

    /**
     * Together with the two defaults below, these mean EXIF-based rotation, high priority and a
     * fetch allowed to go all the way to the network.
     */
    private boolean autoRotate = true;

    private Priority priority = Priority.HIGH;

    private ImageRequest.RequestLevel requestLevel = ImageRequest.RequestLevel.FULL_FETCH;

    private boolean urlFormat = ImageConfig.getInstance().isUrlFormat();

    private Postprocessor postprocessor;

    private ControllerListener listener;

    private ImageRequest imageRequest;

    private ImageDecodeOptions decodeOptions;


    /**
     * No scheme check happens here; a bad URI only surfaces when a behavior runs.
     */
    public static FetchRequestBuilder fromUri(Uri uri) {
        return new FetchRequestBuilder().setUri(uri);
    }

    public static FetchRequestBuilder fromResId(int resId) {
        // Uri.Builder prepends a slash to the path, so resId 42 gives res:/42. That is a
        // non-network scheme, so both behaviors take their local branch.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
        return fromUri(uri);
    }

    private FetchRequestBuilder() {

    }

    public FetchRequestBuilder setBehavior(FetchBehavior behavior) {
        this.behavior = behavior;
        return this;
    }

    public FetchRequestBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public FetchRequestBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public FetchRequestBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public FetchRequestBuilder setCp(int cp) {
        this.cp = cp;
        return this;
    }

    public FetchRequestBuilder setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
        return this;
    }

    public FetchRequestBuilder setDraweeView(DraweeView draweeView) {
        this.draweeView = draweeView;
        return this;
    }

    public FetchRequestBuilder setCallBack(ImageLoadCallback callBack) {
        this.callBack = callBack;
        return this;
    }

    public FetchRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public FetchRequestBuilder setListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public FetchRequestBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public FetchRequestBuilder setDecodeOptions(ImageDecodeOptions decodeOptions) {
        this.decodeOptions = decodeOptions;
        return this;
    }

    public FetchBehavior getBehavior() {
        return behavior;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCp() {
        return cp;
    }

    public int getSd() {
        return sd;
    }

    public int getTagColor() {
        return tagColor;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public int getZoom() {
        return zoom;
    }

    public String getImgFormat() {
        return imgFormat;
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

    @Deprecated
    public boolean isUrlFormat() {
        return urlFormat;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    public ControllerListener getListener() {
        return listener;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public ImageDecodeOptions getDecodeOptions() {
        return decodeOptions;
    }

    /**
     * FetchRequest copies the values at this point, so later setter calls do not change a request
     * that is already built.
     */
    public FetchRequest build() {
        return new FetchRequest(this);
    }

}
