/*
 * Shows a ListView that fills this layout and overlays separate cell views, built by the list's
 * TableAdapter, for rows whose item view type is 0. Each snapshot of the list's children given to
 * transform drives CellManager. It adds cells for type-0 rows in the visible range, reaching back
 * to the nearest type-0 row above it, and pools cells that leave the range. transform then places
 * cells from the bottom up, so a cell whose row has scrolled off the top stays pinned at the top
 * until the next cell pushes it up. A change reported by the adapter drops all cells.
 */
package com.jalnelix.ui.view.extend.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnelix.ui.view.motion.ChildPositionObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TableView extends RelativeLayout implements ChildPositionObserver.SnapshotTransform {

    private ListView listView;
    /**
     * The list's adapter, possibly a HeaderViewListAdapter wrapper, cached on first use;
     * tableAdapter is the TableAdapter found in it.
     */
    private Adapter adapter;
    private TableAdapter tableAdapter;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        listView = new ListView(getContext());
        listView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added before any cell, so cell views added later are drawn over the list.
        addView(listView);
        // Must exist before any snapshot arrives, since transform uses it unconditionally.
        cellManager = new CellManager();

        // observe the list's children to position the table cells
        ChildPositionObserver.observe(listView, this);
    }

    public ListView getListView() {
        return listView;
    }

    private Adapter getAdapter() {
        if (adapter == null) {
            // Fetched lazily and cached, so the list must already have an adapter by the first
            // non-empty snapshot. The cached adapter is kept even if the list is later given
            // another one.
            adapter = getListView().getAdapter();
            // Registered once, together with the cache. On a change every cell is removed and
            // pooled, since its row may now hold other data, and a redraw is requested.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // clear visible cells on data change
                    cellManager.clearCells();
                    postInvalidate();
                }
            });
        }
        return adapter;
    }

    private TableAdapter getTableAdapter() {

        if (tableAdapter == null) {
            Adapter adapter = getAdapter();

            if (adapter instanceof TableAdapter) {
                tableAdapter = (TableAdapter) adapter;
            }

            // Only the exact HeaderViewListAdapter class is unwrapped, through its wrapped
            // adapter accessor. If this fails, tableAdapter stays null and is retried on
            // the next call.
            if (HeaderViewListAdapter.class.equals(adapter.getClass())) {
                try {
                    tableAdapter = (TableAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                catch (Exception e) {
                    // do nothing
                }
            }
        }

        return tableAdapter;
    }

    private int toAdapterPosition(int position) {
        Class mHeaderViewListAdapter = HeaderViewListAdapter.class;
        Adapter adapter = getAdapter();

        if (mHeaderViewListAdapter.equals(adapter.getClass())) {
            // Positions in this class are list positions with headers included, while the
            // TableAdapter counts without them. Example: with 2 header rows, list row 5 becomes
            // table item 3.
            return position - ((HeaderViewListAdapter)adapter).getHeadersCount();
        }

        return position;
    }

    // Transforms snapshot

    private CellManager cellManager;

    @Override
    public ArrayList<ChildPositionObserver.ChildInfo> transform(ArrayList<ChildPositionObserver.ChildInfo> snapshot) {
        if (snapshot.size() > 0) {

            // sort snapshot
            Collections.sort(snapshot);
            // update visible cells
            cellManager.updateVisibleCells(snapshot.get(0).position, snapshot.get(snapshot.size() - 1).position);

            // adjust first visible cell to match list view scrolling
            int yOffset = 0;
            // Live top of the list child holding the first snapshot row. When it is positive,
            // every cell is shifted up by that much; a top of 12 gives yOffset -12.
            int currentView = listView.getChildAt(snapshot.get(0).index).getTop();
            if (currentView > 0) yOffset = -currentView;

            int lastCellBottom = Integer.MAX_VALUE, cellTop, cellHeight;
            // Walks cells from the highest position down, so lastCellBottom holds the top of the
            // cell just below. It starts at MAX_VALUE so the lowest cell is never pushed.
            for (int i = cellManager.visibleCells.size() - 1; i >= 0; i--) {
                CellPosition cellPosition = cellManager.visibleCells.get(i);

                // find cell top
                cellTop = 0;
                // A cell whose row is missing from the snapshot, such as the type-0 row above the
                // first visible row, keeps top 0 and is pinned.
                for (ChildPositionObserver.ChildInfo childInfo : snapshot) {
                    if (cellPosition.position == childInfo.position) {
                        cellTop = childInfo.bounds.top;
                        break;
                    }
                }

                // pin the cell to the top, pushed up by the cell below it
                if (cellTop <= 0) {
                    cellTop = 0;
                    cellHeight = cellPosition.view.getHeight();
                    // Example: a cell of height 40 with the next cell at 25 gives 0 + 40 > 25, so
                    // its top becomes -15 and it slides up.
                    if (cellTop + cellHeight > lastCellBottom) {
                        cellTop = lastCellBottom - cellPosition.view.getHeight();
                    }
                }

                cellPosition.view.setY(cellTop + yOffset);
                // Stores the top before yOffset is added, the same frame the next overlap test
                // uses.
                lastCellBottom = cellTop;
            }
        }
        else {
            // No visible rows, so every cell goes back to the pool.
            cellManager.clearCells();
        }

        return snapshot;
    }

    /**
     * visibleCells stays sorted by ascending position, which transform's bottom-up walk relies on.
     * recycledCells holds detached cells whose old views are offered back to getCellView as
     * convertView.
     */
    private class CellManager {

        private ArrayList<CellPosition> visibleCells = new ArrayList<>();
        private ArrayList<CellPosition> recycledCells = new ArrayList<>();

        private void clearCells() {
            // Walks backwards so removing from visibleCells does not skip entries.
            for (int i = visibleCells.size() - 1; i >= 0; i--) {
                CellPosition cellPosition = visibleCells.get(i);
                removeView(cellPosition.view);
                visibleCells.remove(cellPosition);
                recycleCell(cellPosition);
            }
        }

        /**
         * Example: if rows 6 and 5 are not type 0 and row 4 is, a first visible row of 7 becomes
         * 4, so that row keeps its pinned cell. The walk stops at row 0 whatever its type.
         */
        private void updateVisibleCells(int visibleFirst, int visibleLast) {

            // find first table cell
            while (getAdapter().getItemViewType(visibleFirst) != 0 && visibleFirst > 0) visibleFirst--;

            // check valid visible cells
            for (int i = visibleCells.size() - 1; i >= 0; i--) {
                CellPosition cellPosition = visibleCells.get(i);
                // remove non visible cells
                if (cellPosition.position < visibleFirst || cellPosition.position > visibleLast) {
                    removeView(cellPosition.view);
                    visibleCells.remove(cellPosition);
                    recycleCell(cellPosition);
                }
            }

            boolean needReorder = false;

            // add visible, find next table cell
            for (int i = visibleFirst; i <= visibleLast; i++) {
                // next table cell
                if (getAdapter().getItemViewType(i) == 0) {
                    // check if cell already exists
                    boolean containsItem = false;
                    for(CellPosition cellPosition : visibleCells) {
                        if(cellPosition.position == i) {
                            containsItem = true;
                            break;
                        }
                    }

                    // add visible cell
                    if (!containsItem) {
                        CellPosition cellPosition = obtainCell();
                        cellPosition.position = i;

                        // Passes the pooled cell's old view, or null for a new cell, as
                        // convertView, with the position converted to the TableAdapter's
                        // numbering.
                        cellPosition.view = getTableAdapter().getCellView(toAdapterPosition(i), cellPosition.view, TableView.this);

                        visibleCells.add(cellPosition);
                        addView(cellPosition.view);
                        needReorder = true;
                    }
                }
            }

            // re-sort visible cells by position
            if (needReorder) {
                // New cells were appended at the end, so the list is sorted again to restore
                // position order.
                Collections.sort(visibleCells);
            }

        }

        private CellPosition obtainCell() {
            if (recycledCells.size() > 0) {
                // Takes the most recently pooled cell; only when the pool is empty is a new one
                // made.
                return recycledCells.remove(recycledCells.size() - 1);
            }
            return new CellPosition();
        }

        private void recycleCell(CellPosition cellPosition) {
            recycledCells.add(cellPosition);
        }

    }

    private static class CellPosition implements Comparable {

        private View view;
        private int position;

        @Override
        public int compareTo(Object o) {
            return comparePosition((CellPosition)o);
        }

        /**
         * Orders cells by ascending list position, which is the order Collections.sort gives
         * visibleCells.
         */
        public int comparePosition(CellPosition object) {
            return position - object.position;
        }

    }

}
