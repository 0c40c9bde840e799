/*
 * Keeps one zoom matrix in view coordinates that subclasses combine with the fitted image
 * transform. Touch events go to a scale detector and, while no pinch is in progress, to a gesture
 * detector. Pinches scale about the focus and drags translate; a fling only stores a velocity that
 * stepAnimation applies later. Every change is followed by limitTranslation, which asks the
 * subclass for fresh bounds, and then updateMatrix so the subclass redraws.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns pinch, drag, fling and tap gestures into a zoom matrix applied on top of the image's
 * fitted position. The view supplies its bounds and the image bounds and redraws on updateMatrix.
 */
public abstract class GestureZoomController {

    public interface SingleTapListener {
        void onSingleTap(MotionEvent event);
    }

    /**
     * Upper bound on zoom; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 8f;
    /** Fling velocity in px/s below which the animation stops. */
    private static final float MIN_VELOCITY = 50f;

    private final Matrix zoomMatrix = new Matrix();
    private final RectF viewBounds = new RectF();
    private final RectF imageBounds = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private SingleTapListener singleTapListener;
    private float velocityX;
    private float velocityY;

    public GestureZoomController(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the factor so the scale that results stays between 1 and MAX_SCALE: at
                // scale 6 a pinch factor of 2 becomes 8/6 ≈ 1.33, which lands exactly on 8.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitTranslation();
                updateMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling still moving.
                velocityX = velocityY = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances point opposite to the finger's travel, so they are negated to
                // move the image with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                limitTranslation();
                updateMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                velocityX = vx;
                velocityY = vy;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(e);
                }
                return true;
            }
        });
    }

    public abstract void setDragging(boolean dragging);

    public abstract RectF updateViewBounds(RectF rect);

    /** The image bounds in view coordinates, zoom included. */
    public abstract RectF updateImageBounds(RectF rect);

    public abstract void updateMatrix();

    public Matrix getZoomMatrix() {
        return zoomMatrix;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    public void reset() {
        zoomMatrix.reset();
        velocityX = velocityY = 0;
        updateMatrix();
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Dragging holds while a pointer is down and the image is zoomed or more than one finger
        // touches; ACTION_UP or ACTION_CANCEL clears it.
        setDragging(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                && (getScale() > 1f || event.getPointerCount() > 1));
        return true;
    }

    /**
     * Moves the image on by the fling velocity, which decays; returns whether it still moves.
     */
    public boolean stepAnimation(float dt) {
        if (Math.abs(velocityX) < MIN_VELOCITY && Math.abs(velocityY) < MIN_VELOCITY) {
            return false;
        }
        // dt is in seconds, since velocity is in px/s. limitAfter returns the movement kept after
        // clamping; an axis that kept zero hit an edge, so its velocity is dropped.
        float[] moved = limitAfter(velocityX * dt, velocityY * dt);
        // Otherwise velocity decays by 4·dt each step: at dt = 0.016 s it keeps 93.6%, and a dt of
        // 0.25 s or more stops it at once.
        velocityX = moved[0] == 0 ? 0 : velocityX * Math.max(0f, 1f - 4f * dt);
        velocityY = moved[1] == 0 ? 0 : velocityY * Math.max(0f, 1f - 4f * dt);
        updateMatrix();
        return true;
    }

    private float getScale() {
        zoomMatrix.getValues(values);
        // Reads only the x scale; that is enough because every scale here uses the same factor on
        // both axes.
        return values[Matrix.MSCALE_X];
    }

    private float[] limitAfter(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        float[] fix = limitTranslation();
        // Adds the correction to the move asked for: a 30 px move corrected by -30 px gives 0,
        // meaning that axis is blocked.
        return new float[]{dx + fix[0], dy + fix[1]};
    }

    /**
     * Keeps a zoomed image covering the view and centres an image smaller than the view.
     */
    private float[] limitTranslation() {
        updateViewBounds(viewBounds);
        updateImageBounds(imageBounds);
        if (imageBounds.isEmpty()) {
            return new float[2]; // no image laid out yet
        }
        float dx = offset(imageBounds.left, imageBounds.right, viewBounds.left, viewBounds.right);
        float dy = offset(imageBounds.top, imageBounds.bottom, viewBounds.top, viewBounds.bottom);
        zoomMatrix.postTranslate(dx, dy);
        return new float[]{dx, dy};
    }

    /**
     * Image 200 wide in a view from 0 to 500 is centred by (0+500-start-end)/2. An image 800 wide
     * starting at 20 gets -20, so its left edge meets the view's; one ending at 480 gets +20.
     */
    private static float offset(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd - start - end) / 2;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        return end < viewEnd ? viewEnd - end : 0;
    }
}
