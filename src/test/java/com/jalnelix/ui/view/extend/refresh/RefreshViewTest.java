/*
 * Tests that RefreshView calls its refresh and load-more listeners. Each case wraps a RecyclerView
 * or a ListView in a RefreshView inside a plain activity and counts the listener calls in
 * refreshes and loads. Touches are made as synthetic MotionEvents, and the main looper is idled
 * after each one so that any work posted by the view runs before the next step.
 */
package com.jalnelix.ui.view.extend.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshViewTest {
    /**
     * Counters start at zero, because JUnit builds a new instance for each test.
     */
    private int refreshes;
    private int loads;

    private RefreshView show(int items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Each row has a fixed height of 100 px, so the list's length depends only on the
                // item count.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        return show(activity, list);
    }

    private RefreshView show(Activity activity, View content) {
        RefreshView refreshView = new RefreshView(activity);
        refreshView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The refresh listener adds to refreshes and the load-more listener adds to loads; the
        // assertions check these counts.
        refreshView.setListeners(() -> refreshes++, () -> loads++);
        activity.setContentView(refreshView);
        // Lets layout and posted work finish before any touch is sent.
        ShadowLooper.idleMainLooper();
        return refreshView;
    }

    private static void touch(RefreshView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 200 and only y changes, so every move is a straight vertical drag.
        MotionEvent event = MotionEvent.obtain(now, now, action, 200, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static void pullDown(RefreshView refreshView) {
        touch(refreshView, MotionEvent.ACTION_DOWN, 100);
        // Moves from 120 to 900 in 20 px steps, 40 moves in all, for a drag of 800 px below the
        // starting point at 100.
        for (int y = 120; y <= 900; y += 20) {
            touch(refreshView, MotionEvent.ACTION_MOVE, y);
        }
        // Lifting the finger at the bottom releases the pull, and the refresh listener is expected
        // to have fired by then.
        touch(refreshView, MotionEvent.ACTION_UP, 900);
    }

    @Test
    public void pullDownCallsRefreshListener() {
        pullDown(show(30));

        assertEquals(1, refreshes);
    }

    /** A child that sends no nested pre-scroll (a list view at its top) is pulled all the same. */
    @Test
    public void pullDownOverAListViewCallsRefreshListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Three short rows leave the list resting at its top, with nothing above to scroll to.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));

        pullDown(show(activity, list));

        assertEquals(1, refreshes);
    }

    @Test
    public void endOfListCallsLoadMoreListenerAfterARefresh() {
        RefreshView refreshView = show(3);
        refreshView.setLockPosition(1);

        // Starts a refresh from code, which still counts in refreshes, then finishes it with a
        // success.
        refreshView.triggerRefresh(true);
        refreshView.onStateFinished(true, 1);
        refreshView.invalidate();
        ShadowLooper.idleMainLooper();
        // The pre-draw pass is dispatched by hand, and the load listener is expected to have run
        // by the end of it.
        refreshView.getViewTreeObserver().dispatchOnPreDraw();

        assertEquals(1, refreshes);
        assertEquals(1, loads);
    }
}
