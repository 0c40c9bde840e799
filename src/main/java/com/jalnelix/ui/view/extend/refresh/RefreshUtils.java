/*
 * Answers questions about a scrollable list view: whether it rests at its top or bottom edge,
 * whether an item counted from the end of its data is on screen, and how far its content reaches
 * down. It can also save and restore the view's scroll spot, and forward its data changes to a
 * callback. Each of the five nested helpers has a protected static entry that tests the view's
 * type in a fixed order: the helper's own interface first, then RecyclerView, then AdapterView.
 * Any other view gets false. Because the interface is tested first, a custom view answers for
 * itself even when it is also a RecyclerView or AdapterView. Only ScrollStateHelper keeps state,
 * in one map shared by its save and restore calls.
 */
package com.jalnelix.ui.view.extend.refresh;

import android.database.DataSetObserver;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class RefreshUtils {

    /**
     * Decides whether a list is scrolled fully to one end: isTop true asks about the top edge,
     * false about the bottom edge.
     */
    public static class EdgeChecker {
        protected static boolean isAtEdge(boolean isTop, View view) {
            boolean atEdge = false;
            if (view instanceof EdgeCheckable) {
                atEdge = isAtCustomEdge(isTop, (EdgeCheckable) view);
            }
            else if (view instanceof RecyclerView) {
                atEdge = isRecyclerAtEdge(isTop, (RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                atEdge = isAdapterAtEdge(isTop, (AdapterView) view);
            }
            return atEdge;
        }



        private static boolean isAtCustomEdge(boolean isTop, EdgeCheckable view) {
            return view.checkEdge(isTop);
        }

        /**
         * Only attached children are scanned, so the answer is true only when the end item is
         * actually laid out. A first or last item that has been recycled off screen yields false.
         */
        private static boolean isRecyclerAtEdge(boolean isTop, RecyclerView view) {
            boolean atEdge = false;

            RecyclerView.Adapter adapter = view.getAdapter();
            // A missing adapter counts as zero items. An empty list is treated as being at both
            // edges at once.
            int count = adapter == null ? 0 : adapter.getItemCount();

            if (count == 0) {
                atEdge = true;
            }
            else if (isTop) {
                // Only the child bound to adapter position 0 can pass, and its top must not sit
                // above the top padding line. Example: with paddingTop 16, a first child at top 16
                // is at the edge; at top 10, 6 px of it are hidden and the answer stays false.
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    if (child != null && view.getChildAdapterPosition(child) == 0 && child.getTop() >= view.getPaddingTop()) {
                        atEdge = true;
                        break;
                    }
                }
            }
            else {
                // Mirrors the top test, scanning from the last child backwards. The child for
                // position count-1 must end at or above the bottom padding line. Example: height
                // 800, paddingBottom 20, last child bottom 780 gives 800 <= 800, at the edge;
                // bottom 790 does not pass.
                for (int i = view.getChildCount() - 1; i >= 0; i--) {
                    View child = view.getChildAt(i);
                    if (child != null && view.getChildAdapterPosition(child) == count - 1 && child.getBottom() + view.getPaddingBottom() <= view.getHeight()) {
                        atEdge = true;
                        break;
                    }
                }
            }

            return atEdge;
        }

        /**
         * Same rules as isRecyclerAtEdge. The count and the child positions both come from this
         * view's own adapter, so they share one numbering.
         */
        private static boolean isAdapterAtEdge(boolean isTop, AdapterView view) {
            boolean atEdge = false;

            Adapter adapter = view.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();

            if (count == 0) {
                atEdge = true;
            }
            else if (isTop) {
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    if (child != null && view.getPositionForView(child) == 0 && child.getTop() >= view.getPaddingTop()) {
                        atEdge = true;
                        break;
                    }
                }
            }
            else {
                for (int i = view.getChildCount() - 1; i >= 0; i--) {
                    View child = view.getChildAt(i);
                    if (child != null && view.getPositionForView(child) == count - 1 && child.getBottom() + view.getPaddingBottom() <= view.getHeight()) {
                        atEdge = true;
                        break;
                    }
                }
            }

            return atEdge;
        }



        /**
         * Implemented by a view that decides its own edge state; isAtEdge asks it before any
         * built-in check.
         */
        public interface EdgeCheckable {
            boolean checkEdge(boolean isTop);
        }
    }

    /**
     * Tells whether the item lying a given distance from the end of the data is showing in the
     * view's padded area.
     */
    public static class PositionChecker {
        protected static boolean isItemVisible(int position, View view) {
            boolean visible = false;
            if (view instanceof PositionCheckable) {
                visible = isCustomItemVisible(position, (PositionCheckable) view);
            }
            else if (view instanceof RecyclerView) {
                visible = isRecyclerItemVisible(position, (RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                visible = isAdapterItemVisible(position, (AdapterView) view);
            }
            return visible;
        }



        private static boolean isCustomItemVisible(int position, PositionCheckable view) {
            return view.isPositionVisible(position);
        }

        private static boolean isRecyclerItemVisible(int position, RecyclerView view) {
            boolean visible = false;

            RecyclerView.Adapter adapter = view.getAdapter();
            // Without an adapter the item count is unknown, and the answer is false.
            if (adapter != null) {
                // The position counts back from the last item. Example: with 10 items, position 2
                // gives threshold 7, and any in-bounds child at adapter position 7, 8 or 9 makes
                // the result true. A position past the last index gives a negative threshold.
                position = adapter.getItemCount() - 1 - position;

                for (int i = view.getChildCount() - 1; i >= 0; i--) {
                    View childView = view.getChildAt(i);
                    if (childView == null)
                        continue;

                    // bounds

                    if (view.getPaddingTop() != 0 || view.getPaddingBottom() != 0) {
                        if (childView.getBottom() < view.getPaddingTop())
                            continue;
                        if (childView.getTop() + view.getPaddingBottom() > view.getHeight())
                            continue;
                    }

                    // position

                    if (view.getChildAdapterPosition(childView) >= position) {
                        visible = true;
                        break;
                    }
                }
            }

            return visible;
        }

        /**
         * Same threshold and bounds rules as isRecyclerItemVisible, with positions taken from
         * getPositionForView.
         */
        private static boolean isAdapterItemVisible(int position, AdapterView view) {
            boolean visible = false;

            Adapter adapter = view.getAdapter();
            if (adapter != null)
            {
                position = adapter.getCount() - 1 - position;

                for (int i = view.getChildCount() - 1; i >= 0; i--) {
                    View childView = view.getChildAt(i);
                    if (childView == null)
                        continue;

                    // bounds

                    if (view.getPaddingTop() != 0 || view.getPaddingBottom() != 0)
                    {
                        if (childView.getBottom() < view.getPaddingTop())
                            continue;
                        if (childView.getTop() + view.getPaddingBottom() > view.getHeight())
                            continue;
                    }

                    // position

                    if (view.getPositionForView(childView) >= position)
                    {
                        visible = true;
                        break;
                    }
                }
            }

            return visible;
        }



        /**
         * Lets a view report visibility itself. It receives the caller's position unchanged,
         * without the count-from-the-end conversion.
         */
        public interface PositionCheckable {
            boolean isPositionVisible(int position);
        }
    }

    /**
     * Reports through a listener how far the list's content reaches down into its padded area.
     */
    public static class ScrollOffsetHelper {
        protected static boolean dispatchOffset(OffsetListener listener, View view) {
            boolean dispatched = false;
            if (view instanceof OffsetProvider) {
                dispatched = reportProvidedOffset(listener, (OffsetProvider) view);
            }
            else if (view instanceof RecyclerView) {
                dispatched = reportRecyclerOffset(listener, (RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                dispatched = reportAdapterOffset(listener, (AdapterView) view);
            }
            return dispatched;
        }



        private static boolean reportProvidedOffset(OffsetListener listener, OffsetProvider view) {
            listener.onOffset(view.getOffset());
            return true;
        }

        private static boolean reportRecyclerOffset(OffsetListener listener, RecyclerView view) {
            // The value is the deepest child bottom measured from the top padding line, capped at
            // the inner height. Example: height 1000 with 20 px top and bottom padding gives
            // viewHeight 960. A lowest child bottom of 500 reports 480; children reaching past 980
            // report 960.
            int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            int visibleHeight = 0;
            for (int i = view.getChildCount() - 1; i >= 0; i--) {
                View child = view.getChildAt(i);
                if (child != null) {
                    int offset = child.getBottom() - view.getPaddingTop();
                    if (offset > visibleHeight)
                        visibleHeight = offset;
                }
            }
            // With no children visibleHeight stays 0, so 0 is still sent and true returned. Only
            // an unsupported view type yields false with no call.
            listener.onOffset(viewHeight < visibleHeight ? viewHeight : visibleHeight);
            return true;
        }

        private static boolean reportAdapterOffset(OffsetListener listener, AdapterView view) {
            int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            int visibleHeight = 0;
            for (int i = view.getChildCount() - 1; i >= 0; i--) {
                View child = view.getChildAt(i);
                if (child != null) {
                    int offset = child.getBottom() - view.getPaddingTop();
                    if (offset > visibleHeight)
                        visibleHeight = offset;
                }
            }
            // Same measure as reportRecyclerOffset.
            listener.onOffset(viewHeight < visibleHeight ? viewHeight : visibleHeight);
            return true;
        }



        /**
         * Lets a view supply its own offset, which is passed to the listener unchanged.
         */
        public interface OffsetProvider {
            int getOffset();
        }



        /**
         * Receives the single value produced by each dispatchOffset call that returns true.
         */
        protected interface OffsetListener {
            void onOffset(int offset);
        }
    }

    public static class ScrollStateHelper {
        /**
         * Keyed weakly by the view itself, so a stored state does not keep a discarded view alive.
         * Each view has at most one entry, and a new save replaces the old one.
         */
        private static WeakHashMap<Object, Object> savedStates = new WeakHashMap<>();

        protected static boolean saveState(float topOffset, View view) {
            boolean handled = false;
            if (view instanceof ScrollStateSaver) {
                handled = saveCustomState(topOffset, (ScrollStateSaver) view);
            }
            else if (view instanceof RecyclerView) {
                handled = saveRecyclerState(topOffset, (RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                handled = saveAdapterState(topOffset, (AdapterView) view);
            }
            return handled;
        }



        /**
         * A null from saveCustom removes any earlier state for this view, so a later restore finds
         * nothing and returns false.
         */
        private static boolean saveCustomState(float topOffset, ScrollStateSaver view) {
            Object savedState = view.saveCustom(topOffset);
            if (savedState != null) {
                savedStates.put(view, savedState);
                return true;
            }

            savedStates.remove(view);
            return false;
        }

        private static boolean saveRecyclerState(float topOffset, RecyclerView view) {
            View childView;
            ArrayList<Object> savedState = new ArrayList<>();
            // The entry stores the first child's position and its top relative to the top padding,
            // less topOffset. Example: top 30, paddingTop 10 and topOffset 15.7 give 30 - 10 - 15
            // = 5, since (int) truncates toward zero. With no children an empty list is still
            // stored and true returned.
            if ((childView = view.getChildAt(0)) != null) {
                savedState.add(view.getChildAdapterPosition(childView));
                savedState.add(childView.getTop() - view.getPaddingTop() - (int)topOffset);
            }
            savedStates.put(view, savedState);
            return true;
        }

        private static boolean saveAdapterState(float topOffset, AdapterView view) {
            View childView;
            ArrayList<Object> savedState = new ArrayList<>();
            if ((childView = view.getChildAt(0)) != null) {
                savedState.add(view.getPositionForView(childView));
                savedState.add(childView.getTop() - view.getPaddingTop() - (int)topOffset);
            }
            savedStates.put(view, savedState);
            return true;
        }



        /**
         * Uses the same type order as saveState. A state saved under one branch is read back under
         * the same branch.
         */
        protected static boolean restoreState(View view) {
            boolean handled = false;
            if (view instanceof ScrollStateSaver) {
                handled = restoreCustomState((ScrollStateSaver) view);
            }
            else if (view instanceof RecyclerView) {
                handled = restoreRecyclerState((RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                handled = restoreAdapterState((AdapterView) view);
            }
            return handled;
        }



        private static boolean restoreCustomState(ScrollStateSaver view) {
            // remove makes each saved state usable once. A second restore without a new save finds
            // nothing.
            Object savedState = savedStates.remove(view);
            if (savedState != null) {
                view.restoreCustom(savedState);
                return true;
            }
            return false;
        }

        private static boolean restoreRecyclerState(RecyclerView view) {
            Object savedState = savedStates.remove(view);
            if (savedState instanceof ArrayList) {
                Object position = null;
                Object offset = null;

                if (((ArrayList) savedState).size() > 0) position = ((ArrayList) savedState).get(0);
                if (((ArrayList) savedState).size() > 1) offset = ((ArrayList) savedState).get(1);

                // Both entries must be Integers. An empty list saved with no children fails here,
                // so it scrolls nowhere yet still returns true.
                if (position instanceof Integer && offset instanceof Integer) {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    // Layout managers other than these two are left where they are.
                    // GridLayoutManager is covered as a subclass of LinearLayoutManager.
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset((Integer)position, (Integer)offset);
                    }
                    else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager)layoutManager).scrollToPositionWithOffset((Integer)position, (Integer)offset);
                    }
                }
                return true;
            }
            return false;
        }

        private static boolean restoreAdapterState(AdapterView view) {
            Object savedState = savedStates.remove(view);
            if (savedState instanceof ArrayList) {
                Object position = null;
                Object offset = null;

                if (((ArrayList) savedState).size() > 0) position = ((ArrayList) savedState).get(0);
                if (((ArrayList) savedState).size() > 1) offset = ((ArrayList) savedState).get(1);

                if (position instanceof Integer && offset instanceof Integer) {
                    // setSelectionFromTop exists on AbsListView only from API 21. Below that only
                    // ListView has it, and any other AdapterView is not moved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (view instanceof AbsListView) {
                            ((AbsListView)view).setSelectionFromTop((Integer)position, (Integer)offset);
                        }
                    }
                    else {
                        if (view instanceof ListView) {
                            ((ListView)view).setSelectionFromTop((Integer)position, (Integer)offset);
                        }
                    }
                }
                return true;
            }
            return false;
        }



        /**
         * saveCustom returns whatever object the view needs later, or null to keep nothing.
         * restoreCustom receives that same object back, at most once per save.
         */
        public interface ScrollStateSaver {
            Object saveCustom(float topOffset);
            void restoreCustom(Object state);
        }
    }

    /**
     * Forwards every change an adapter reports, whatever its kind or range, to one callback with
     * no arguments.
     */
    public static class DataObserverHelper {
        protected static boolean observeView(final DataChangeListener listener, View view) {
            boolean observed = false;
            if (view instanceof DataObservable) {
                observed = observeCustom(listener, (DataObservable) view);
            }
            else if (view instanceof RecyclerView) {
                observed = observeRecycler(listener, (RecyclerView) view);
            }
            else if (view instanceof AdapterView) {
                observed = observeAdapter(listener, (AdapterView) view);
            }
            return observed;
        }



        private static boolean observeCustom(final DataChangeListener listener, DataObservable view) {
            return view.attach(listener);
        }

        private static boolean observeRecycler(final DataChangeListener listener, RecyclerView view) {
            boolean observed = false;

            RecyclerView.Adapter adapter = view.getAdapter();
            // The observer is tied to the adapter present at this call and is not removed here.
            // Each call adds one more observer to that adapter, and without an adapter the result
            // is false.
            if (adapter != null) {
                // Every notification, including payload changes and moves, maps to the same
                // onDataChanged. Positions and counts are dropped.
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        listener.onDataChanged();
                    }
                });
                observed = true;
            }

            return observed;
        }

        private static boolean observeAdapter(final DataChangeListener listener, AdapterView view) {
            boolean observed = false;

            Adapter adapter = view.getAdapter();
            if (adapter != null) {
                // Invalidation is reported exactly like a change.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        listener.onDataChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        listener.onDataChanged();
                    }
                });
                observed = true;
            }

            return observed;
        }



        /**
         * attach reports whether the view accepted the listener, and observeView returns that
         * result as is.
         */
        public interface DataObservable {
            boolean attach(DataChangeListener listener);
        }

        public interface DataChangeListener {
            void onDataChanged();
        }
    }
}
