/*
 * Acts as a drawee scale type whose transform is a base fit, FIT_CENTER or FOCUS_CROP when
 * enabled, followed by the shared controller's zoom matrix. getTransform records the parent rect,
 * the child size and the base matrix, and getImageBounds and computeVisibleRect reuse them. Those
 * two therefore give current answers only after a transform has been computed.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Arrays;

/**
 * Fits the image inside the view (or crops around the focus point) and then applies the
 * controller's zoom matrix.
 */
public class DefaultZoomScaleType extends ZoomScaleType {

    private final GestureZoomController controller;
    private final Matrix baseMatrix = new Matrix();
    private final Rect parentBounds = new Rect();
    private int childWidth;
    private int childHeight;
    private boolean focusCrop;

    public DefaultZoomScaleType(GestureZoomController controller) {
        this.controller = controller;
    }

    public void setFocusCrop(boolean focusCrop) {
        this.focusCrop = focusCrop;
    }

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                               float focusX, float focusY) {
        ScalingUtils.ScaleType base = focusCrop ? ScalingUtils.ScaleType.FOCUS_CROP : ScalingUtils.ScaleType.FIT_CENTER;
        base.getTransform(baseMatrix, parentRect, childWidth, childHeight, focusX, focusY);
        parentBounds.set(parentRect);
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        outTransform.set(baseMatrix);
        // postConcat applies the zoom after the base fit, so the zoom matrix acts in view
        // coordinates.
        outTransform.postConcat(controller.getZoomMatrix());
        return outTransform;
    }

    @Override
    public Object getState() {
        // Pairs the crop flag with a copy of the zoom matrix; since list equality compares
        // elements, a change to either gives an unequal state.
        return Arrays.asList(focusCrop, new Matrix(controller.getZoomMatrix()));
    }

    @Override
    public RectF getImageBounds(RectF outRect) {
        outRect.set(0, 0, childWidth, childHeight);
        baseMatrix.mapRect(outRect);
        controller.getZoomMatrix().mapRect(outRect);
        return outRect;
    }

    @Override
    public RectF computeVisibleRect(RectF outRect) {
        getImageBounds(outRect);
        // intersect returns false and leaves the rect unchanged when there is no overlap, hence
        // the explicit setEmpty.
        if (!outRect.intersect(parentBounds.left, parentBounds.top, parentBounds.right, parentBounds.bottom)) {
            outRect.setEmpty();
        }
        return outRect;
    }

    @Override
    public void reset() {
        controller.reset();
    }
}
