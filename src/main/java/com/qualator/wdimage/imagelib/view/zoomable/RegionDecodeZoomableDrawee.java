/*
 * A zoomable drawee that loads a Uri through Fresco at view size and also gives it to a
 * TileDecoder. When the zoom is deep enough, it draws decoded tiles over the Fresco image in
 * onDraw. loadUri waits until the view has a size, and onLayout replays the stored Uri. During
 * drawing, missing tiles are requested. The decoder's onTileDecoded posts an invalidate so that
 * the next draw picks them up. The decoder is attached and detached along with the window, and GIF
 * URLs skip tiling.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * 局部加载图片策略
 * <p>
 * 图片放大到容器两倍以上时，按缩放层级分块解码并绘制
 */

public class RegionDecodeZoomableDrawee extends ZoomableDrawee {
    /**
     * Holds a Uri given before the first layout; every loadUri call clears it first, so a replay
     * from onLayout happens only once.
     */
    private Uri pendingUri;
    /**
     * True while the image last loaded through loadUri is also loaded into the tile decoder.
     */
    private boolean regionDecodeEnabled;
    /**
     * Scratch objects reused on every draw; both drawTiles and needsRegionDecode overwrite
     * viewRect.
     */
    RectF viewRect = new RectF();
    Matrix drawMatrix = new Matrix();

    /**
     * Field initializers run after the View constructor has stored the context, so getContext()
     * works here. The cache budget is screen pixels times 8, e.g. 1080 × 1920 × 8 = 16,588,800.
     */
    private TileDecoder tileDecoder = new TileDecoder(dpToPx(150),
            computeCacheBudget(getContext())) {
        @Override
        protected void onTileDecoded() {
            // postInvalidate can be called from a non-UI thread, unlike invalidate.
            postInvalidate();
        }
    };


    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These are the decoder's dimensions, not the size of the Fresco-drawn image.
     */
    public int getOriginImageWidth() {
        return tileDecoder.getImageWidth();
    }

    public int getOriginImageHeight() {
        return tileDecoder.getImageHeight();
    }

    public void loadUri(Uri url) {
        pendingUri = null;
        // Before layout the width or height is 0, so the Uri is parked and onLayout calls loadUri
        // again once a size exists.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingUri = url;
        } else {
            // The view's current size is passed on, and the chain ends in
            // ZoomableDrawee.loadUriWithOptions, which resets the zoom before the request runs.
            super.loadUrl(url != null ? url.toString() : null, getWidth(), getHeight());
            // A null Uri or one ending in .gif/.GIF leaves tiling off, so onDraw draws only the
            // Fresco image.
            regionDecodeEnabled = null != url && !isGif(url);
            if (regionDecodeEnabled) {
                tileDecoder.load(url);
            }
        }
    }

    /**
     * These overloads only forward to the parent; they leave pendingUri, regionDecodeEnabled and
     * the tile decoder as the last loadUri set them.
     */
    @Deprecated
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Deprecated
    @Override
    public void loadUrl(String url, int viewW, int viewH) {
        super.loadUrl(url, viewW, viewH);
    }

    @Deprecated
    @Override
    public void loadUrlWithOptions(String url, String imgFormat, int width, int height, boolean cp, Postprocessor postprocessor, ControllerListener controllerListener, ImageRequest imageRequest, ImageDecodeOptions options) {
        super.loadUrlWithOptions(url, imgFormat, width, height, cp, postprocessor, controllerListener, imageRequest, options);
    }

    @Deprecated
    @Override
    public void loadUriWithOptions(@Nullable Uri uri, String imgFormat, int width, int height, boolean cp, Postprocessor postprocessor, ControllerListener controllerListener, ImageRequest imageRequest, ImageDecodeOptions options) {
        super.loadUriWithOptions(uri, imgFormat, width, height, cp, postprocessor, controllerListener, imageRequest, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tiles are drawn over the Fresco image only when the current image was given to the
        // decoder, the decoder is usable and the zoom is deep enough.
        if (regionDecodeEnabled && !tileDecoder.isUnavailable()) {
            if (needsRegionDecode()) {
                drawTiles(canvas);
            }
        }
    }

    protected void drawTiles(Canvas canvas) {
        // Recomputed here because needsRegionDecode overwrote viewRect with the visible rect.
        applyScaleTransform(viewRect);
        // 缩放系数
        float scale = tileDecoder.getImageWidth() * 1.0f / (viewRect.right - viewRect.left);
        float scaleY = tileDecoder.getImageHeight() / (viewRect.bottom - viewRect.top);
        // 缩放层级
        int level = (int) Math.ceil(Math.log(scale < 1 ? 1 : scale) / Math.log(2));
        // 本层级的 tile 大小
        int tileSize = tileDecoder.getTileSize(level);
        // 本层级每行的 tile 数量
        int layerColumnTileCount = tileDecoder.getImageWidth()
                / tileSize
                + (tileDecoder.getImageWidth() % tileSize == 0 ? 0 : 1);
        // 当前层级的 tile 范围
        int left = (int) (Math.max(0, -viewRect.left) * scale) / tileSize;
        int top = (int) (Math.max(0, -viewRect.top) * scaleY) / tileSize;
        int right = (int) (Math.min(viewRect.right - viewRect.left, getWidth() - viewRect.left) * scale) / tileSize;
        int bottom = (int) (Math.min(viewRect.bottom - viewRect.top, getHeight() - viewRect.top) * scaleY) / tileSize;
        // 保留画布状态
        int tmp = canvas.save();
        // 画布移动到图片的位置
        canvas.translate(viewRect.left, viewRect.top);
        // 画布缩放到正确比例
        canvas.scale((1 << level) / scale, (1 << level) / scaleY);
        int x = left;
        int y = top;
        // Walks tiles row by row from (left, top) to (right, bottom) inclusive.
        while (y <= bottom) {
            int tileIndex = tileDecoder.getTileKey(level, y * layerColumnTileCount + x);
            Bitmap bitmap = tileDecoder.getTile(tileIndex);
            if (null == bitmap) {
                // A missing tile is only requested and skipped for this frame; once it is decoded,
                // the invalidate from onTileDecoded draws it.
                tileDecoder.requestTile(tileIndex);
            } else {
                // 是否需要旋转
                int tileCoordinatesX = x * tileDecoder.getTileSize(0);
                int tileCoordinatesY = y * tileDecoder.getTileSize(0);
                int pivotX = 0;
                int pivotY = 0;
                drawMatrix.reset();
                // For 90 and 270 degrees, the pivot and the translate back move the rotated
                // bitmap's top-left onto the tile origin. For example, with a 256×128 bitmap
                // rotated 90 degrees about (0,128), it covers y 128 to 384, and the shift of -128
                // moves it to 0 to 256. For rotation 0 the pivot is (0,0), leaving only the tile
                // offset.
                switch (tileDecoder.getRotation()) {
                    case 90:
                        pivotX = 0;
                        pivotY = bitmap.getHeight();
                        break;
                    case 180:
                        pivotX = bitmap.getWidth() >> 1;
                        pivotY = bitmap.getHeight() >> 1;
                        break;
                    case 270:
                        pivotX = bitmap.getWidth();
                        pivotY = 0;
                }
                drawMatrix.setRotate(tileDecoder.getRotation(), pivotX, pivotY);
                drawMatrix.postTranslate(-pivotX, -pivotY);
                drawMatrix.postTranslate(tileCoordinatesX, tileCoordinatesY);
                canvas.drawBitmap(bitmap, drawMatrix, null);
            }
            x++;
            if (x > right) {
                y++;
                x = left;
            }
        }
        canvas.restoreToCount(tmp);
    }

    /**
     * 是否需要局部解码
     */
    protected boolean needsRegionDecode() {
        applyScaleTransform(viewRect);
        boolean show = true;
        // Tiling is skipped when the drawn image is empty, lies wholly off-screen, or is less than
        // twice the view in both directions. For example, a 2000×1500 image in a 1080×1920 view
        // gives max(1.85, 0.78) < 2.
        if (viewRect.left >= viewRect.right
                || viewRect.top >= viewRect.bottom
                || Math.max((viewRect.right - viewRect.left) / getWidth(),
                (viewRect.bottom - viewRect.top) / getHeight()) < 2
                || viewRect.left >= getWidth()
                || viewRect.right <= 0
                || viewRect.top >= getHeight()
                || viewRect.bottom <= 0) {
            show = false;
        } else {
            computeVisibleRect(viewRect);
            // Also skipped unless the image width is at least twice the visible rect's width, e.g.
            // 4000 / 1500 = 2.67 passes.
            if (tileDecoder.getImageWidth() / (viewRect.right - viewRect.left) < 2) {
                show = false;
            }
        }
        return show;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The decoder's lifetime follows the window, so it is attached and detached together with
        // the view.
        tileDecoder.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tileDecoder.detach();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Replays a load that was deferred for lack of size.
        if (getWidth() != 0 && getHeight() != 0 && null != pendingUri) {
            loadUri(pendingUri);
        }
    }

    protected boolean isGif(Uri uri) {
        // Only the end of the whole Uri string is checked, so a Uri with text after the extension
        // does not match.
        return uri != null && (uri.toString().endsWith(".gif") || uri.toString().endsWith(".GIF"));
    }

    protected int dpToPx(double value) {
        // The result is truncated, e.g. 150 dp at density 2.75 is 412.5, which becomes 412.
        return (int) (getContext().getResources().getDisplayMetrics().density * value);
    }

    protected int computeCacheBudget(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels
                * context.getResources().getDisplayMetrics().heightPixels * 8;
    }
}
