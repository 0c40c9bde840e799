/*
 * Base for header and footer hints inside a RefreshView. The parent reports state flags, the
 * content scroll offset and its drag distance through the ChildStateListener methods. applyState
 * folds drag and state updates into a single int state, and the subclass is told only when that
 * int changes. On each layout the view reports its height back to the parent as the pull distance
 * needed to trigger. createContentView supplies the inner view once, at construction.
 */
package com.jalnelix.ui.view.extend.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class RefreshHintView extends RelativeLayout implements RefreshView.ChildStateListener {

    /**
     * Starts at 0, a value applyState never produces, so the first state update always reaches
     * onStateChange.
     */
    protected int state = 0;
    private boolean headerEnabled = false;
    private boolean footerEnabled = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean finished = false;
    private float dragOffset = 0F;

    public RefreshHintView(Context context) {
        super(context);
        updateState();
    }

    public RefreshHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateState();
    }

    public RefreshHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateState();
    }

    private void updateState() {
        // Runs during the constructor, so a subclass's field initializers have not run yet when
        // createContentView is called.
        View view = createContentView();
        if (view != null) {
            addView(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewParent parent = getParent();
        // The height is reported on every layout, so the parent's trigger distance follows size
        // changes; directions other than 0 and 1 report nothing.
        if (parent instanceof RefreshView) {
            switch (getDirection()) {
                case 0:
                    ((RefreshView) parent).setTopDragOffset(getHeight(), isReversed());
                    break;
                case 1:
                    ((RefreshView) parent).setBottomDragOffset(getHeight(), isReversed());
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(boolean headerEnabled, boolean footerEnabled, boolean refreshing, boolean loadingMore, boolean finished) {
        this.headerEnabled = headerEnabled;
        this.footerEnabled = footerEnabled;
        this.refreshing = refreshing;
        this.loadingMore = loadingMore;
        this.finished = finished;
        applyState();
    }

    @Override
    public void onScroll(int offset) {
        onScrollChanged(offset);
    }

    @Override
    public void onDrag(float offset) {
        onDragOffset(offset);
        // The subclass hook runs before the stored offset and the state are updated.
        this.dragOffset = offset;
        applyState();
    }

    private void applyState() {
        int oldState = state;
        // 3 is the fallback when none of the branches below apply.
        int newState = 3;

        switch (getDirection()) {
            case 0:
                if (!headerEnabled) {
                    // Example: height 120 and drag 150 give 2, while drag 100 gives 1. The
                    // direction 1 branch compares against minus the height, because bottom pulls
                    // give negative offsets.
                    newState = dragOffset > getHeight() ? 2 : 1;
                }
                break;
            case 1:
                // Checks run in priority order, so a true refreshing flag wins over every later
                // flag.
                if (refreshing) {
                    newState = 5;
                } else if (loadingMore) {
                    newState = 6;
                } else if (headerEnabled) {
                    newState = 4;
                } else if (!footerEnabled) {
                    newState = dragOffset < -getHeight() ? 2 : 1;
                }
                break;
            case 2:
                if (refreshing) {
                    newState = 5;
                } else if (loadingMore) {
                    newState = 6;
                } else if (finished) {
                    newState = 7;
                } else if (headerEnabled) {
                    newState = 4;
                } else if (!footerEnabled) {
                    newState = 1;
                }
                break;
            default:
                newState = 1;
                break;
        }

        if (oldState != newState) {
            // During the callback, the state field still holds the old value.
            onStateChange(oldState, newState);
            state = newState;
        }
    }

    protected abstract boolean isReversed();

    // 0 places the hint at the top, 1 at the bottom
    protected abstract int getDirection();

    protected abstract void onStateChange(int oldState, int newState);

    protected abstract void onScrollChanged(int offset);

    protected abstract void onDragOffset(float offset);

    protected abstract View createContentView();
}
