/*
 * Layout base that joins nested scrolling as a parent and hands touches and nested pre-scrolls to
 * a NestedTouchHelper.GestureHandler. The handler then asks the subclass, through the Callback
 * methods, whether to move its own offset and claim the child's scroll. Each touch event is
 * wrapped by beginTouch and endTouch, so the helper knows whether a child reported a pre-scroll in
 * between. Subclasses supply isIdle, which decides whether flings reach the child.
 */
package com.jalnelix.ui.view.extend.refresh;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class NestedParent extends RelativeLayout implements NestedScrollingParent, NestedTouchHelper.GestureHandler.Callback {

    private NestedScrollingParentHelper scrollHelper;
    private NestedTouchHelper.GestureHandler touchHelper;

    public NestedParent(Context context) {
        super(context);
        init();
    }

    public NestedParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Being clickable makes the layout take the down event when no child does, so it keeps
        // getting the rest of the gesture.
        setClickable(true);
        scrollHelper = new NestedScrollingParentHelper(this);
        touchHelper = new NestedTouchHelper.GestureHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHelper.beginTouch(ev);
        // Children handle the event here, so any nested pre-scroll they send for it arrives after
        // beginTouch and before endTouch.
        boolean processed = super.dispatchTouchEvent(ev);
        touchHelper.endTouch(ev);
        return processed;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Every nested scroll on any axis is accepted, so the helper sees each child's pre-scroll.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        scrollHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        touchHelper.onPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are claimed while the content is pulled away from rest, so the child does not
        // fling under a displaced view.
        return !isIdle();
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    public abstract boolean isIdle();

    public boolean isNestedScrolling() {
        return touchHelper.isGestureActive();
    }
}
