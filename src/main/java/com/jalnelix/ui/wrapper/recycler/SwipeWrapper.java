/*
 * Provides a row view that slides its content sideways by an open progress between 0 and 1. Touch
 * events go first to a gesture tracker; its drag callbacks move the progress directly, while fling
 * and cancel set an animated target of fully closed or fully open. Each progress change scrolls
 * the content view by progress times the track view's width.
 */
package com.jalnelix.ui.wrapper.recycler;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnelix.ui.view.motion.GestureTracker;
import com.jalnelix.ui.view.motion.SmoothValue;

public abstract class SwipeWrapper extends NullAdapterWrapper {

    protected static class SwipeView extends RelativeLayout implements View.OnTouchListener, GestureTracker.GestureListener, SmoothValue.ValueListener {

        protected GestureTracker dispatcher;
        protected SmoothValue swipeHelper;

        protected ViewGroup trackView;
        protected ViewGroup contentView;

        protected float flingThreshold;

        protected boolean locked;
        protected boolean touchEnabled;

        protected SwipeView() {
            super(null);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A null answer from the tracker means it takes no decision, so the default ViewGroup
            // handling runs.
            Boolean result = dispatcher.onTouchEvent(ev);
            return result != null ? result : super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Boolean result = dispatcher.shouldIntercept(ev);
            return result != null ? result : super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            Boolean result = dispatcher.checkScrollMove(ev);
            return result != null ? result : super.onTouchEvent(ev);
        }

        @Override
        public boolean canStartDrag(float dx, float dy) {
            // A new drag unlocks the view and re-applies the current value before dragging changes
            // it.
            locked = false;
            swipeHelper.setValue(swipeHelper.getValue());
            return true;
        }

        @Override
        public boolean canScroll(float dx, float dy) {
            if (locked)
                return false;
            // When the tracker has an interception decision, the parent is asked not to intercept,
            // so it cannot take over the horizontal drag.
            if (dispatcher.shouldIntercept(null) != null)
                getParent().requestDisallowInterceptTouchEvent(true);

            // Progress rises as dx goes negative: with a 200px track, value 0.25 (50px) and dx -30
            // give 80px, so progress 0.4; results are clamped to 0..1.
            float swipePixels = toPixels(swipeHelper.getValue()) - dx;
            float swipeValue = toProgress(swipePixels);
            if (swipeValue < 0)
                swipeValue = 0f;
            if (swipeValue > 1)
                swipeValue = 1f;
            swipeHelper.setValue(swipeValue);

            return true;
        }

        @Override
        public void onFling(float vx, float vy) {
            if (locked)
                return;
            // Below half open, only vx under -flingThreshold opens; at half or more, only vx over
            // flingThreshold closes; otherwise the view settles at the nearer end.
            if (swipeHelper.getValue() < 0.5) {
                if (vx < -flingThreshold)
                    swipeHelper.setTarget(1f);
                else
                    swipeHelper.setTarget(0f);
            } else {
                if (vx > flingThreshold)
                    swipeHelper.setTarget(0f);
                else
                    swipeHelper.setTarget(1f);
            }
        }

        @Override
        public void onCancel() {
            // Zero velocity settles at the nearer end, e.g. 0.3 closes and 0.6 opens.
            onFling(0, 0);
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            swipeHelper.step();
        }

        @Override
        public float speedFor(float value, float target) {
            return 0.004f;
        }

        @Override
        public void onValueChanged(View view, float value) {
            // Progress 1 scrolls the content by the full track width.
            contentView.scrollTo((int) toPixels(value), 0);
        }

        protected float toPixels(float value) {
            return value * trackView.getWidth();
        }

        protected float toProgress(float value) {
            return value / trackView.getWidth();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // consume touches unless the view is fully swiped open
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                touchEnabled = swipeHelper.getValue() != 1f;
            return touchEnabled;
        }
    }

}
