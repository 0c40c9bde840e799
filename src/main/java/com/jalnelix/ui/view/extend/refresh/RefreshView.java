/*
 * Pull-to-refresh container: child 0 is the scrolling content, and other children may be hints
 * implementing ChildStateListener. Finger drags reach onMove through the NestedParent gesture
 * handler and become a damped offset held by a SmoothValue. There 0.5 means rest, and values above
 * or below map linearly to positive top pulls or negative bottom pulls of up to one screen height.
 * Releasing past a hint's reported height starts a refresh or load-more through tryTrigger and the
 * listeners. onStateFinished later lets the offset animate back to rest. Tree observer listeners
 * watch the content's data, its scroll offset and an optional lock position that triggers
 * load-more once visible.
 */
package com.jalnelix.ui.view.extend.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnelix.ui.view.extend.refresh.RefreshUtils.DataObserverHelper;
import com.jalnelix.ui.view.extend.refresh.RefreshUtils.EdgeChecker;
import com.jalnelix.ui.view.extend.refresh.RefreshUtils.PositionChecker;
import com.jalnelix.ui.view.extend.refresh.RefreshUtils.ScrollOffsetHelper;
import com.jalnelix.ui.view.extend.refresh.RefreshUtils.ScrollStateHelper;
import com.jalnelix.ui.view.motion.SmoothValue;

public class RefreshView extends NestedParent
        implements SmoothValue.ValueListener, DataObserverHelper.DataChangeListener, ScrollOffsetHelper.OffsetListener {

    /**
     * Screen height is the scale of the offset mapping and of the damping curve.
     */
    private float screenHeight = getResources().getDisplayMetrics().heightPixels;
    /**
     * Exponent of the damping curve used in onMove.
     */
    private float dampingFactor = 0.3F;
    private float dragCoefficient = (float) (Math.sqrt(12) / 2250);
    private boolean settling = false;
    private boolean dispatchedScroll = false;

    /**
     * Every check in this class treats a value of 0.5 as rest.
     */
    private SmoothValue offsetScroller = new SmoothValue(this, this, 0.5F);

    private boolean topEnabled = true;
    private boolean bottomEnabled = true;
    private float topDragOffset = 0F;
    private float bottomDragOffset = 0F;

    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean refreshDone = false;
    /**
     * topDone starts true, which keeps tryTrigger(false) from loading more until a refresh has
     * been started.
     */
    private boolean topDone = true;
    private boolean bottomDone = false;

    /**
     * -1 turns the lock off; a position of 0 or more makes load-more fire when that item is
     * visible instead of on release.
     */
    private int lockPosition = -1;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewTreeObserver.OnPreDrawListener lockListener;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;

    public RefreshView(Context context) {
        super(context);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Retries on each draw until the helper reports that it could observe the content,
                // then removes itself.
                if (DataObserverHelper.observeView(RefreshView.this, getNestedChild())) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ScrollOffsetHelper.dispatchOffset(RefreshView.this, getNestedChild());
            }
        });

        getViewTreeObserver().addOnPreDrawListener(lockListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Fires only while the bottom is not done; tryTrigger also refuses while a request
                // is running, so repeated draws do not start another.
                if ((lockPosition >= 0) && !bottomDone && PositionChecker.isItemVisible(lockPosition, getNestedChild())) {
                    triggerRefresh(false);
                }
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing first keeps each listener registered only once after a detach and reattach.
        observer.removeOnGlobalLayoutListener(layoutListener);
        observer.removeOnPreDrawListener(lockListener);
        observer.addOnGlobalLayoutListener(layoutListener);
        observer.addOnPreDrawListener(lockListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(layoutListener);
        observer.removeOnPreDrawListener(lockListener);
        super.onDetachedFromWindow();
    }

    public void setEdgeEnabled(boolean topEnabled, boolean bottomEnabled) {
        this.topEnabled = topEnabled;
        this.bottomEnabled = bottomEnabled;
    }

    public void setLockPosition(int position) {
        lockPosition = position;
    }

    /**
     * Starts a request without a drag; the listener is called only when tryTrigger accepted, which
     * already required it to be non-null.
     */
    public boolean triggerRefresh(boolean refresh) {
        if (refresh) {
            if (tryTrigger(true)) {
                refreshListener.onRefresh();
                return true;
            }
        } else if (tryTrigger(false)) {
            loadMoreListener.onLoadMore();
            return true;
        }
        return false;
    }

    /**
     * Nothing happens unless the matching request was running. State 2 marks the refresh cycle
     * done, which blocks load-more until the next refresh, and 3 marks the matching side done. Any
     * other value only clears the running flag.
     */
    public void onStateFinished(boolean refresh, int state) {
        boolean notify = false;
        if (refresh) {
            if (refreshing) {
                refreshing = false;
                notify = true;
            }
        } else {
            if (loadingMore) {
                loadingMore = false;
                notify = true;
            }
        }

        if (notify) {
            switch (state) {
                case 2:
                    refreshDone = true;
                    break;
                case 3:
                    if (refresh) {
                        topDone = true;
                    } else {
                        bottomDone = true;
                    }
                    break;
            }

            notifyChildren();

            // With no finger drag active, the held offset returns to rest; during a drag,
            // onRelease decides instead.
            if (!isNestedScrolling() && (offsetScroller.getTarget() != 0.5F)) {
                offsetScroller.setTarget(0.5F);
            }
        }
    }

    protected View getNestedChild() {
        return getChildAt(0);
    }

    protected void setTopDragOffset(float offset, boolean direction) {
        // Stores the height as given when reversed and negated otherwise. onRelease holds the
        // offset at a positive value and returns to rest for a negative one, while the trigger
        // distance uses the absolute value.
        topDragOffset = direction ? topDragOffset = offset : -offset;
    }

    protected void setBottomDragOffset(float offset, boolean direction) {
        bottomDragOffset = direction ? bottomDragOffset = offset : -offset;
    }

    private boolean tryTrigger(boolean refresh) {
        if (refresh) {
            if (!refreshing && (refreshListener != null)) {
                refreshing = true;
                loadingMore = false;
                refreshDone = false;
                topDone = false;
                bottomDone = false;
                notifyChildren();
                return true;
            }
        } else {
            // Example: after a refresh finishes with state 2, refreshDone blocks load-more until
            // tryTrigger(true) clears it.
            if (!refreshing && !loadingMore && !refreshDone && !topDone && (loadMoreListener != null)) {
                loadingMore = true;
                bottomDone = false;
                notifyChildren();
                return true;
            }
        }

        return false;
    }

    private void notifyChildren() {
        // Walks every child, including the content at index 0 if it listens.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ChildStateListener) {
                ((ChildStateListener) child).onStateChanged(refreshing, loadingMore, refreshDone, topDone, bottomDone);
            }
        }
    }

    private void settle() {
        // Only a negative, bottom-side offset settles, so new data or a content scroll lets a
        // footer pull return to rest. onValueChanged clears the flag once the value reaches 0.5.
        if (!settling && (offsetScroller.getValue() < 0.5F)) {
            settling = true;
            offsetScroller.setTarget(0.5F);
        }
    }

    @Override
    public void onDataChanged() {
        settle();
    }

    @Override
    public void onOffset(int offset) {
        settle();

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ChildStateListener) {
                ((ChildStateListener) child).onScroll(offset);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dispatchedScroll = false;
        boolean processed = super.dispatchTouchEvent(ev);

        // onFling, called during this dispatch when a drag ends, saves the content's scroll state,
        // and it is restored once the whole event has passed through.
        if (dispatchedScroll) {
            ScrollStateHelper.restoreState(getNestedChild());
        }

        return processed;
    }

    @Override
    public void onGestureEnd() {
        if (!settling) {
            offsetScroller.setValue(offsetScroller.getValue());
        }
    }

    @Override
    public boolean onMove(float dx, float dy) {
        // While settling, every move is claimed so the content does not scroll under the returning
        // offset.
        if (settling) {
            return true;
        }

        if (dy == 0F) {
            // With no vertical movement, the drag state follows whether the offset is away from
            // rest.
            return offsetScroller.getValue() != 0.5F;
        }

        float offset = offsetToDistance(offsetScroller.getValue()); // 当前所在位置

        // At rest, a pull starts only when that side is enabled and the content is at the matching
        // edge; a negative dy pulls the top side.
        if ((offset == 0F) && (((dy < 0F) ? !topEnabled : !bottomEnabled) // 顶底边界检测（设置指定方向上不触发）
                || !EdgeChecker.isAtEdge(dy < 0F, getNestedChild()))) { // 顶底边界检测（指定方向不在边界时不触发）
            return false;
        }

        // The bottom side is mirrored into the positive range, so one formula serves both.
        boolean inverted = (offset < 0) || ((offset == 0) && (dy > 0F));
        if (inverted) {
            dy *= -1;
            offset *= -1F;
        }

        // fraction is the undamped finger distance that would give the current offset, and the
        // newOffset line inverts it. Example: height 2000, offset 0 and dy -100 give fraction 0,
        // newFraction 100 and newOffset about 90. The offset never reaches the screen height
        // however far the finger goes.
        double fraction = screenHeight * dampingFactor * Math.pow(screenHeight / (screenHeight - offset), 1F / dampingFactor) - screenHeight * dampingFactor;
        double newFraction = fraction - dy; // 新的方向的移动距离
        // A move back past rest stops at 0 instead of crossing to the other side.
        newFraction = ((fraction * newFraction) < 0) ? 0 : newFraction; // 边界时，直接减到边界，不准过

        float newOffset = (float) (screenHeight - screenHeight * Math.pow(newFraction / (screenHeight * dampingFactor) + 1F, -dampingFactor));
        newOffset = inverted ? newOffset *= -1F : newOffset;
        offsetScroller.setValue(distanceToOffset(newOffset));

        return true;
    }

    @Override
    public void onFling(float dx, float dy) {
        dispatchedScroll = ScrollStateHelper.saveState(dy, getNestedChild());
    }

    @Override
    public void onRelease() {
        if (!settling) {
            float offset = offsetToDistance(offsetScroller.getValue());
            // Example with a reversed header 150 high: release at 200 starts a refresh and holds
            // the offset at 150, while release at 100 returns to rest.
            if ((offset > Math.abs(topDragOffset)) && tryTrigger(true)) {
                offsetScroller.setTarget(topDragOffset > 0 ? distanceToOffset(topDragOffset) : 0.5F);
                refreshListener.onRefresh();
            } else if ((lockPosition < 0) && (offset < -Math.abs(bottomDragOffset)) && tryTrigger(false)) {
                offsetScroller.setTarget(bottomDragOffset > 0 ? distanceToOffset(-bottomDragOffset) : 0.5F);
                loadMoreListener.onLoadMore();
            } else {
                offsetScroller.setTarget(0.5F);
            }
        }
    }

    @Override
    public boolean isIdle() {
        return offsetScroller.getValue() == 0.5F;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        offsetScroller.step();
    }

    @Override
    public float speedFor(float oldValue, float newValue) {
        // Speed is dragCoefficient times the square root of the gap between the two values, so it
        // grows more slowly than the gap.
        return (float) (dragCoefficient * Math.sqrt(Math.abs(newValue - oldValue)));
    }

    @Override
    public void onValueChanged(View view, float value) {
        // Reaching rest or above ends a settle started by settle().
        if (value >= 0.5F) {
            settling = false;
        }

        float offset = offsetToDistance(value);
        // The given view is scrolled by the negated distance, so a positive top offset moves its
        // content down.
        view.scrollTo(0, (int) -offset);

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ChildStateListener) {
                ((ChildStateListener) child).onDrag(offset);
            }
        }
    }

    private float offsetToDistance(float offset) {
        // Example: with height 2000, value 0.5375 maps to 150 and 0.5 maps to 0; distanceToOffset
        // is the exact inverse.
        return ((offset - 0.5F) * 2F) * screenHeight;
    }

    private float distanceToOffset(float distance) {
        return distance / (2F * screenHeight) + 0.5F;
    }

    public void setListeners(RefreshListener refreshListener, LoadMoreListener loadMoreListener) {
        this.refreshListener = refreshListener;
        this.loadMoreListener = loadMoreListener;
        notifyChildren();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        // Passing null for load-more makes tryTrigger(false) refuse every load-more.
        setListeners(refreshListener, null);
    }

    protected interface ChildStateListener {
        void onStateChanged(boolean refreshing, boolean loadingMore, boolean refreshDone, boolean topDone, boolean bottomDone);

        void onDrag(float offset);

        void onScroll(int offset);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
