/*
 * A WebView that draws a thin horizontal progress bar as a child view along its top edge and
 * answers the refresh helpers' questions about scroll edges and scroll position. Every touch event
 * first goes through a NestedTouchHelper.TouchInterceptor, which can drop the event or hand a
 * changed one on to the web view. updateProgress moves the bar to a loading level, and
 * showOrHideProgress resets it to zero. The setDisableProgress flag decides whether either method
 * shows the bar at all.
 */
package com.jalnelix.campus.browser.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.koudai.jsbridge.view.WDWebView;
import com.jalnelix.campus.browser.R;
import com.jalnelix.ui.view.extend.refresh.NestedTouchHelper;
import com.jalnelix.ui.view.extend.refresh.RefreshUtils;

/**
 * 带顶部进度条、支持下拉刷新检测的 WebView
 */
public class WDCompatWebView extends WDWebView implements RefreshUtils.DataObserverHelper.DataObservable, RefreshUtils.PositionChecker.PositionCheckable, RefreshUtils.EdgeChecker.EdgeCheckable, RefreshUtils.ScrollStateHelper.ScrollStateSaver, RefreshUtils.ScrollOffsetHelper.OffsetProvider {
    /**
     * The field initializer runs before any constructor body, so the interceptor is ready before
     * the first touch event arrives.
     */
    private NestedTouchHelper.TouchInterceptor refreshHelper = new NestedTouchHelper.TouchInterceptor(this, true);
    private ProgressBar progressBar;
    private boolean disableProgress;

    public WDCompatWebView(Context context) {
        super(context);
        initProgressBar(context);
    }

    public WDCompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public WDCompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressBar(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When filterEvent returns null, the event is dropped here and the web view never sees it.
        // The method returns true in both cases, so parents treat every event as handled.
        ev = refreshHelper.filterEvent(ev);
        if (ev != null) {
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params take width, height, x and y, so the bar is full width, 10 pixels
        // tall and placed at the top-left corner.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.wdc_browser_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        // The bar is added as a child of the web view itself, not of a wrapping layout.
        addView(progressBar);
    }

    public void showOrHideProgress() {
        if (disableProgress) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(0);
        }
    }

    public void updateProgress(int progress) {
        if (disableProgress) {
            // While progress is disabled, any update hides a visible bar and never shows it.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // A value of 100 hides the bar. Any lower value makes it visible again and sets its
            // level, so a value of 40 after a finished load shows the bar at 40.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * The flag is only read by the next showOrHideProgress or updateProgress call, so setting it
     * does not change the bar right away.
     */
    public void setDisableProgress(boolean disableProgress) {
        this.disableProgress = disableProgress;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean attach(RefreshUtils.DataObserverHelper.DataChangeListener dataChangeListener) {
        // Returns true without keeping the listener, so no data-change callbacks are ever sent
        // from here.
        return true;
    }

    @Override
    public boolean isPositionVisible(int position) {
        // No position is ever reported as visible.
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean checkEdge(boolean reachTop) {
        // With reachTop, the result is true only when the content cannot scroll up any further.
        // Without reachTop, it returns whether the content can still scroll down. Below API 14, a
        // positive scrollY also counts as not being at the top.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return reachTop ? !(ViewCompat.canScrollVertically(this, -1) || getScrollY() > 0) : ViewCompat.canScrollVertically(this, 1);
        } else {
            return reachTop ? !ViewCompat.canScrollVertically(this, -1) : ViewCompat.canScrollVertically(this, 1);
        }
    }

    @Override
    public Object saveCustom(float offset) {
        // Saves the scroll position plus the offset, cut down to an int. For example, scrollY 120
        // with offset 30.7 saves 150, and restoreCustom casts that Integer back and scrolls to it.
        return (int) (getScrollY() + offset);
    }

    @Override
    public void restoreCustom(Object custom) {
        scrollTo(0, (Integer) custom);
    }

    @Override
    public int getOffset() {
        // The offset is always 0.
        return 0;
    }
}
