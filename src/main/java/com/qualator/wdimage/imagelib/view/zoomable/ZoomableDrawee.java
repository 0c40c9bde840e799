/*
 * A WdImageView that passes touches to a GestureZoomController and positions the image through a
 * ZoomScaleType. That ZoomScaleType is also set as the hierarchy's Fresco scale type, so the zoom
 * changes how the image is drawn. The controller's callbacks read the view bounds and the zoomed
 * image bounds from here, ask for a redraw, and stop the parent from intercepting touches while
 * dragging. computeScroll advances the controller's animation by the time since the last event or
 * step and keeps posting invalidates while it runs. New loads and new scale types reset the zoom
 * and the timestamp.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ZoomableDrawee extends WdImageView {

    /**
     * Base for the animation time step; it is updated by touch events, startAnimation and each
     * animation step.
     */
    private long lastEventTime;

    /**
     * Created in a field initializer, so it exists before initAttributes builds the scale type
     * from it.
     */
    protected GestureZoomController zoomableController = new GestureZoomController(getContext()) {
        @Override
        public void setDragging(boolean dragging) {
            // Keeps a scrolling parent from taking the gesture while dragging, and gives events
            // back when dragging ends.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(dragging);
            }
        }

        @Override
        public RectF updateViewBounds(RectF rect) {
            return getViewBounds(rect);
        }

        @Override
        public RectF updateImageBounds(RectF rect) {
            // Without a drawable, the image bounds are an empty rect at the origin.
            if (getTopLevelDrawable() == null) {
                rect.set(0, 0, 0, 0);
            } else {
                applyScaleTransform(rect);
            }
            return rect;
        }

        @Override
        public void updateMatrix() {
            invalidate();
        }
    };


    /**
     * Set in every constructor through initAttributes.
     */
    private ZoomScaleType zoomScaleType;

    public ZoomableDrawee(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public void setFocusCrop(boolean crop) {
        // Only DefaultZoomScaleType takes the focus-crop flag; other types ignore it.
        if (zoomScaleType instanceof DefaultZoomScaleType) {
            ((DefaultZoomScaleType) zoomScaleType).setFocusCrop(crop);
        }
        invalidate();
    }

    public void setZoomScaleType(ZoomScaleType zoomScaleType) {
        this.zoomScaleType = zoomScaleType;
        // Calls the hierarchy directly because this class's setActualImageScaleType is an empty
        // method.
        getHierarchy().setActualImageScaleType(zoomScaleType);
        startAnimation();
    }

    public ZoomScaleType getZoomScaleType() {
        return zoomScaleType;
    }

    private void initAttributes(Context context, AttributeSet attrs, int style) {
        // The scale type must exist before setFocusCrop reads it. The focus point defaults to the
        // center (0.5, 0.5).
        setZoomScaleType(createZoomScaleType(zoomableController));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZoomableDrawee, style, 0);
        setFocusCrop(ta.getBoolean(R.styleable.ZoomableDrawee_zoomable_drawee_focus_crop, false));
        float focusX = ta.getFloat(R.styleable.ZoomableDrawee_zoomable_drawee_focus_x, 0.5f);
        float focusY = ta.getFloat(R.styleable.ZoomableDrawee_zoomable_drawee_focus_y, 0.5f);
        getHierarchy().setActualImageFocusPoint(new PointF(focusX, focusY));
        ta.recycle();
    }

    /**
     * Called from the constructor, so an override runs before its subclass's own field
     * initializers.
     */
    protected ZoomScaleType createZoomScaleType(GestureZoomController controller) {
        return new DefaultZoomScaleType(controller);
    }

    @Override
    public void loadUriWithOptions(@Nullable Uri uri, String imgFormat, int width, int height, boolean cp, Postprocessor postprocessor, ControllerListener controllerListener, ImageRequest imageRequest, ImageDecodeOptions options) {
        // Resets the zoom and the animation clock before the new request starts.
        startAnimation();
        super.loadUriWithOptions(uri, imgFormat, width, height, cp, postprocessor, controllerListener, imageRequest, options);
    }

    @Override
    public Drawable getTopLevelDrawable() {
        // Returns null when no hierarchy is set.
        return getHierarchy() == null ? null : getHierarchy().getTopLevelDrawable();
    }

    protected RectF getViewBounds(RectF out_bounds) {
        out_bounds.left = 0;
        out_bounds.right = getWidth();
        out_bounds.top = 0;
        out_bounds.bottom = getHeight();
        return out_bounds;
    }

    /**
     * The image bounds come from the zoom scale type, so they include the current zoom and pan.
     */
    public RectF applyScaleTransform(RectF out_rect) {
        zoomScaleType.getImageBounds(out_rect);
        return out_rect;
    }

    public Matrix getZoomMatrix() {
        return zoomableController.getZoomMatrix();
    }

    public RectF computeVisibleRect(RectF out_rect) {
        return zoomScaleType.computeVisibleRect(out_rect);
    }

    @Override
    @Deprecated
    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
    }

    public void setOnTapListener(GestureZoomController.SingleTapListener l) {
        if (null != zoomableController) {
            zoomableController.setSingleTapListener(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastEventTime = SystemClock.uptimeMillis();
        // The zoom controller gets each event first; View's own handling runs only if the
        // controller does not consume it.
        return zoomableController.onTouchEvent(event)
                || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void computeScroll() {
        // The View calls computeScroll while drawing; postInvalidate asks for another frame as
        // long as the controller reports more animation.
        if (advanceAnimation()) {
            postInvalidate();
        }
    }

    protected boolean advanceAnimation() {
        long newEventTime = SystemClock.uptimeMillis();
        // Converts to seconds, e.g. 16 ms gives 0.016.
        float dt = (newEventTime - lastEventTime) / 1000f;
        boolean more = zoomableController.stepAnimation(dt);
        lastEventTime = newEventTime;
        return more;
    }

    protected void startAnimation() {
        // Resetting the timestamp keeps the first step from seeing a long gap since an old event.
        lastEventTime = SystemClock.uptimeMillis();
        zoomScaleType.reset();
    }
}
