/*
 * Two touch helpers for nested pull gestures. TouchInterceptor filters a child's own events: it
 * probes the nested scrolling parent with a one-pixel pre-scroll. While the parent claims the
 * gesture, it hides events from the child by swallowing them or rewriting them to CANCEL, and
 * later back to DOWN. GestureHandler sits in the parent: beginTouch feeds the event to a
 * GestureTracker, which records the move delta. The child's onPreScroll, or endTouch when none
 * came, passes that delta to the Callback's onMove. Its answer decides whether the child's scroll
 * distance is consumed.
 */
package com.jalnelix.ui.view.extend.refresh;

import android.support.v4.view.NestedScrollingParent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.jalnelix.ui.view.motion.GestureTracker;

public class NestedTouchHelper {

    public static class TouchInterceptor {
        private View view;
        private float downX = 0;
        private float downY = 0;
        private boolean enabled = false; // 是否开启恢复能力
        private boolean pendingIntercept = false; // 处于拦截点探测期
        private boolean horizontal = false; // 水平(实时)方向
        private boolean touchActive = false; // 手指活动
        private boolean nestedActive = false; // 视觉活动(虚拟手指)
        private int[] consumed = new int[2]; // 用于探测

        public TouchInterceptor(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        /**
         * Returns the event the child should handle, a rewritten copy from MotionEvent.obtain, or
         * null when the event is to be hidden from the child.
         */
        public MotionEvent filterEvent(MotionEvent ev) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    // Direction is only locked when the helper is enabled; otherwise horizontal
                    // stays false and every event goes through the parent probe below.
                    pendingIntercept = enabled;
                    horizontal = false;
                    touchActive = true;
                    nestedActive = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pendingIntercept) {
                        float offsetX = Math.abs(ev.getRawX() - downX);
                        float offsetY = Math.abs(ev.getRawY() - downY);
                        // A move that has not left the down point leaves the direction open until
                        // one does.
                        if ((offsetX == 0) && (offsetY == 0)) {
                            break;
                        }

                        // Example: a down at (100, 100) and a move to (130, 110) give 30 against
                        // 10, so the gesture is locked horizontal and passes through unprobed
                        // until the next down.
                        if (offsetX > offsetY) { // 确定方向
                            horizontal = true;
                        }
                        pendingIntercept = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    // Any other action, such as a second pointer, ends direction detection and
                    // marks the finger as inactive, so a later claim by the parent hides events.
                    pendingIntercept = false;
                    touchActive = false;
                    break;
            }

            if (!horizontal) {
                boolean intercept = detect();

                if (intercept) {
                    pendingIntercept = false;
                }

                if (nestedActive && !touchActive) { // 手指未触碰视图时，为虚拟手指活动期间，不触发手势跟随
                    ev = null;
                } else if (nestedActive == intercept) { // 虚拟手指非激活状态，触发手势跟随
                    if (nestedActive) {
                        ev = null;
                    }
                } else {
                    // When the parent takes over, the child gets a CANCEL so it drops its gesture,
                    // and a DOWN is simply held back. When the parent lets go mid-gesture, the
                    // child gets a fresh DOWN at the current point so it restarts. An UP or CANCEL
                    // at that moment is held back, because the child already saw a CANCEL.
                    nestedActive = intercept;
                    if (nestedActive) {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            ev = null;
                        } else {
                            ev = MotionEvent.obtain(ev);
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    } else {
                        if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                            ev = null;
                        } else {
                            ev = MotionEvent.obtain(ev);
                            ev.setAction(MotionEvent.ACTION_DOWN);
                        }
                    }
                }
            }

            return ev;
        }

        /**
         * Asks the parent to pre-scroll one pixel on each axis; any consumed distance means the
         * parent is claiming the gesture. A parent that is not a NestedScrollingParent never
         * claims.
         */
        private boolean detect() {
            ViewParent parent = view.getParent();
            if (parent instanceof NestedScrollingParent) {
                consumed[0] = 0;
                consumed[1] = 0;
                ((NestedScrollingParent) parent).onNestedPreScroll(view, 1, 1, consumed);
                return (consumed[0] != 0) || (consumed[1] != 0);
            } else {
                return false;
            }
        }
    }

    protected static class GestureHandler {
        private Callback callback;
        private GestureTracker gesture;
        private float lastX = 0;
        private float lastY = 0;
        private boolean preScrolled = false;
        private boolean dragging = false;

        /**
         * The tracker's listener only reports. canScroll stores the delta and returns false, so
         * the tracker never takes the scroll itself, and the decision is left to onPreScroll or
         * endTouch.
         */
        public GestureHandler(final Callback callback) {
            this.callback = callback;
            gesture = new GestureTracker(new GestureTracker.GestureListener() {
                @Override
                public boolean canStartDrag(float downX, float downY) {
                    GestureHandler.this.callback.onGestureEnd(); // 指针按下后会设置静态状态
                    return true;
                }

                @Override
                public boolean canScroll(float dx, float dy) {
                    GestureHandler.this.lastX = dx;
                    GestureHandler.this.lastY = dy;
                    return false;
                }

                @Override
                public void onFling(float velocityX, float velocityY) {
                    // A fling and a cancel end the gesture the same way, through onRelease.
                    GestureHandler.this.callback.onRelease();
                }

                @Override
                public void onCancel() {
                    GestureHandler.this.callback.onRelease();
                }
            });
        }

        public boolean isGestureActive() {
            return gesture.isActive();
        }

        /**
         * 开始滚动状态跟随
         */
        public void beginTouch(MotionEvent ev) {
            // Clears the previous event's delta, so an event with no scroll move passes zero to
            // onMove.
            lastX = 0;
            lastY = 0;
            preScrolled = false;

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // dragging persists across the events of one gesture and is reset only by a new
                // down.
                dragging = false;
            }

            gesture.onTouchEvent(ev);
            gesture.checkScrollMove(ev);
        }

        /**
         * 结束滚动状态跟随
         */
        public void endTouch(MotionEvent ev) {
            // With no pre-scroll from the child (one that does no nested scrolling, or a claimed
            // drag the child stopped reporting) the drag follows the finger here.
            if (!preScrolled) {
                // onMove's answer becomes the drag state directly, without the onFling call that
                // onPreScroll makes on a change from true to false.
                dragging = callback.onMove(-lastX, -lastY);
            }
        }

        /**
         * 作用于视野变更提前量
         */
        public void onPreScroll(View target, int dx, int dy, int[] consumed) {
            // 手势接管控制权，可消耗滚动距离，子视图无响应
            preScrolled = true;
            // Deltas are negated before onMove. When its answer differs from the current state,
            // dragging flips, and a flip from true to false also calls onFling with the same
            // delta. Example: dragging true and onMove now false give dragging false and one
            // onFling call.
            if (dragging != callback.onMove(-lastX, -lastY)) {
                dragging = !dragging;

                if (!dragging) {
                    callback.onFling(-lastX, -lastY);
                }
            }

            if (dragging) {
                // While dragging, the child's whole pre-scroll is consumed so it does not scroll;
                // adding keeps any amount already in the array.
                consumed[0] += dx;
                consumed[1] += dy;
            }
        }

        public interface Callback {
            boolean onMove(float dx, float dy);

            void onFling(float dx, float dy);

            void onRelease();

            void onGestureEnd();
        }
    }
}
