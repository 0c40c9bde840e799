package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.RectF;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * The image scale type of a zoomable view: the fitted position with the zoom applied. Its state
 * changes with the zoom, so the drawee recomputes the transform on each redraw.
 */
public abstract class ZoomScaleType implements ScalingUtils.ScaleType, ScalingUtils.StatefulScaleType {

    /** The image bounds in view coordinates, zoom included. */
    public abstract RectF getImageBounds(RectF outRect);

    /** The part of those bounds that lies inside the view. */
    public abstract RectF computeVisibleRect(RectF outRect);

    /** Back to the fitted position. */
    public abstract void reset();
}
