/*
 * Tracks a touch gesture through onTouchEvent, the only method that updates its state. On
 * ACTION_DOWN it resets. It then uses the first move whose horizontal and vertical distances
 * differ to decide whether the gesture is mainly horizontal or vertical, and arms an intercept
 * when that axis is enabled. It also follows up to five pointers and sums their per-move deltas
 * into frame and running totals, which become the fling velocity on ACTION_UP. shouldIntercept and
 * checkScrollMove read that state and return null when they have no decision.
 */
package com.jalnelix.ui.view.motion;

import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

/**
 * @description 手势跟踪
 */
public class GestureTracker {

    public interface GestureListener{
        void onFling(float velocityX, float vclocityY);
        boolean canStartDrag(float x, float y);
        boolean canScroll(float dx, float dy);
        void onCancel();
    }

    private boolean active;
    /**
     * Five pointer slots, with -1 meaning free; a sixth finger finds no slot and is not tracked.
     */
    private int[] pointerIds = new int[5];
    /**
     * Each slot's last seen screen position, moved forward on every move event.
     */
    private float[] startX = new float[5];
    private float[] startY = new float[5];
    /**
     * Screen position of the first finger at ACTION_DOWN, used for the axis decision and for
     * canStartDrag.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private GestureListener listener;
    private float frameDx = 0;
    private float frameDy = 0;
    private float totalDx = 0;
    private float totalDy = 0;
    /**
     * Start of the velocity window, reset at down and whenever the direction reverses.
     */
    private long downTimeMillis = 0;
    /**
     * Set at down when canStartDrag refuses; it then suppresses onFling and onCancel until the
     * next down.
     */
    private boolean intercepted = false;
    private boolean horizontalEnabled = false; //为true处理水平手势
    private boolean verticalEnabled = false; //为true处理垂直手势
    private boolean dragging = false;
    private boolean pendingIntercept = false;

    public GestureTracker(GestureListener l, boolean horizontalEnabled, boolean verticalEnabled) {
        active = false;
        for (int i = 0; i < pointerIds.length; i++)
            pointerIds[i] = -1;
        listener = l;
        this.horizontalEnabled = horizontalEnabled;
        this.verticalEnabled = verticalEnabled;
    }

    public GestureTracker(GestureListener l) {
        this(l, false, false);
    }

    public boolean isActive() {
        return active;
    }

    private void onDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Clears slots still held from a gesture that ended in ACTION_CANCEL, which never
            // removes pointers.
            resetPointers();
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            totalDx = 0;
            totalDy = 0;
            downTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            dragging = true;
            pendingIntercept = false;
        } else {
            // Any event other than a move, such as a second finger going down, ends the axis
            // decision without picking an axis.
            if (event.getAction() != MotionEvent.ACTION_MOVE)
                dragging = false;
            if (dragging) {
                float dx = Math.abs(event.getRawX() - downRawX);
                float dy = Math.abs(event.getRawY() - downRawY);
                // Equal distances, as in an event with no movement, pick neither axis and leave
                // the decision to the next move; dx 3 and dy 8 choose vertical.
                if (dy > dx) {
                    dragging = false;
                    if (verticalEnabled)
                        pendingIntercept = true;
                }
                if (dx > dy) {
                    dragging = false;
                    if (horizontalEnabled)
                        pendingIntercept = true;
                }
            }
        }

        dispatchPointers(event);
    }

    private void dispatchPointers(MotionEvent event) {
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        // Pointer down and up events carry the pointer index in their upper bits, so they are
        // matched on the masked action.
        if (action == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN)
            addPointer(event);
        if (action == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP)
            removePointer(event);
        if (action == MotionEvent.ACTION_MOVE)
            movePointers(event);
    }

    private void resetPointers() {
        if (active) {
            for (int i = 0; i < pointerIds.length; i++)
                pointerIds[i] = -1;
            active = false;
        }
    }

    private boolean addPointer(MotionEvent event) {
        boolean changed = false;
        int id = event.getPointerId(event.getActionIndex());
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = id;
                startX[i] = getPointerX(event, event.getActionIndex());
                startY[i] = getPointerY(event, event.getActionIndex());
                active = true;
                changed = true;
                break;
            }
        }
        return changed;
    }

    private void removePointer(MotionEvent event) {
        int id = event.getPointerId(event.getActionIndex());
        boolean noActive = true;
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == id)
                pointerIds[i] = -1;
            if (pointerIds[i] != -1)
                noActive = false;
        }
        active = !noActive;
    }

    private void movePointers(MotionEvent event) {
        frameDx = 0;
        frameDy = 0;
        int pointerIndex;

        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] != -1)
                pointerIndex = event.findPointerIndex(pointerIds[i]);
            else
                pointerIndex = -1;
            if (pointerIndex != -1) {
                // A pointer at startX 100 that is now at 112 adds 12 to frameDx and moves startX
                // to 112.
                float dx = getPointerX(event, pointerIndex) - startX[i];
                startX[i] += dx;
                frameDx += dx;
                float dy = getPointerY(event, pointerIndex) - startY[i];
                startY[i] += dy;
                frameDy += dy;
            }
        }
        // Direction reversed: restart velocity tracking
        if (totalDx * frameDx < 0 || totalDy * frameDy < 0) {
            // totalDx 40 followed by frameDx -5 gives a negative product, so the totals restart at
            // 0 and the reversing frame itself is not counted.
            totalDx = 0;
            totalDy = 0;
            downTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        } else {
            totalDx += frameDx;
            totalDy += frameDy;
        }
    }

    private float getPointerX(MotionEvent event, int pointerIndex) {
        // Shifts the pointer's view X by the primary pointer's raw-minus-view offset: raw 500,
        // view 200 and a pointer view X of 260 give 560.
        return event.getRawX() - event.getX() + event.getX(pointerIndex);
    }

    private float getPointerY(MotionEvent event, int pointerIndex) {
        return event.getRawY() - event.getY() + event.getY(pointerIndex);
    }

    public Boolean onTouchEvent(MotionEvent event) {
        onDown(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercepted = !listener.canStartDrag(downRawX, downRawY);
                break;
            case MotionEvent.ACTION_UP:
                if(!intercepted){
                    // Velocity is in pixels per millisecond over the window since down or the last
                    // reversal: 300 pixels in 150 ms gives 2.0.
                    long elapsedMillis = AnimationUtils.currentAnimationTimeMillis() - downTimeMillis;
                    if (elapsedMillis > 0)
                        listener.onFling(totalDx / elapsedMillis, totalDy / elapsedMillis);
                    else
                        listener.onFling(0, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(!intercepted){
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
        // FALSE only when canStartDrag refused at down; otherwise null.
        return intercepted ? Boolean.FALSE : null;
    }

    public Boolean shouldIntercept(MotionEvent event) {
        // Stays true from the axis decision until the next ACTION_DOWN.
        if (pendingIntercept) {
            return true;
        }
        return null;
    }

    public Boolean checkScrollMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Passes the latest frame deltas, so this must follow onTouchEvent for the same
                // event; returns true only when the listener accepts, otherwise null.
                if (listener.canScroll(frameDx, frameDy)) {
                    return true;
                }
                break;
        }
        return null;
    }
}
