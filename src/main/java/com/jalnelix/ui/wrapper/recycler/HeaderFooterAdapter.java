/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and footer
 * views after them. RecyclerView sees shifted positions and view types: headers take the first
 * positions and lowest types, footers the next types, and inner types are raised by both counts.
 * Inner change notifications are forwarded with positions moved past the headers. Bind and
 * lifecycle calls reach the inner adapter only for its own holders.
 */
package com.jalnelix.ui.wrapper.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends AdapterWrapper {

    /**
     * Holder for a header or footer view; this type marks holders the inner adapter must never
     * see.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        private FixedViewHolder(View v) {
            super(v);
        }
    }

    private ArrayList<View> headers = new ArrayList<View>();
    private ArrayList<View> footers = new ArrayList<View>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
        // Registered at construction so each change in the inner adapter is re-announced here in
        // wrapped positions.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onDataChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onRangePayloadChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onRangeMoved(fromPosition, toPosition);
            }
        });
        // Stable ids follow the inner adapter; this must run before any observer is attached,
        // because RecyclerView rejects the change once the adapter has observers.
        setHasStableIds(adapter.hasStableIds());
    }

    /**
     * Footers are accepted only while no observer is registered, that is before the adapter is set
     * on a RecyclerView; later calls are ignored silently. Returns this for chaining.
     */
    public HeaderFooterAdapter addFooterView(View v) {
        if (!hasObservers())
            footers.add(v);
        return this;
    }

    private void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * With two headers, a change at inner position 3 is reported at position 5.
     */
    private void onRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(headers.size() + positionStart, itemCount);
    }

    private void onRangePayloadChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(headers.size() + positionStart, itemCount, payload);
    }

    private void onRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(headers.size() + positionStart, itemCount);
    }

    private void onRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(headers.size() + positionStart, itemCount);
    }

    private void onRangeMoved(int fromPosition, int toPosition) {
        notifyItemMoved(headers.size() + fromPosition, headers.size() + toPosition);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Fixed holders are skipped because the inner adapter did not create them.
        if (!(holder instanceof FixedViewHolder))
            adapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder))
            return adapter.onFailedToRecycleView(holder);
        // Fixed holders answer false, so such a holder is not recycled.
        return false;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder))
            adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder))
            adapter.onViewDetachedFromWindow(holder);
    }

    /**
     * Decodes the types from getItemViewType: types below the header count pick a header, the next
     * footers.size() types pick a footer, and anything higher goes to the inner adapter less both
     * counts. Each fixed view has its own type, so it gets its own holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < headers.size()) {
            return new FixedViewHolder(headers.get(viewType));
        } else if (viewType < headers.size() + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - headers.size()));
        } else {
            return adapter.onCreateViewHolder(parent, viewType - headers.size() - footers.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed views are shown as given and need no binding; inner holders get their position
        // less the header count.
        if (!(holder instanceof FixedViewHolder))
            adapter.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (!(holder instanceof FixedViewHolder))
            adapter.onBindViewHolder(holder, position - headers.size(), payloads);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + headers.size() + footers.size();
    }

    /**
     * With two headers, three items and one footer there are 6 positions: 0 and 1 give types 0 and
     * 1, position 5 gives 5-3-2+2 = 2 (footer 0), and positions 2 to 4 give the inner type plus 3.
     * Inner types must be non-negative or they would fall into the fixed range.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return position;
        } else if (position - adapter.getItemCount() - headers.size() >= 0) {
            return position - adapter.getItemCount() - headers.size() + headers.size();
        } else {
            return adapter.getItemViewType(position - headers.size()) + headers.size() + footers.size();
        }
    }

    /**
     * Ids reuse the view-type offsets: fixed views get their type number and inner ids are raised
     * by the header and footer count; without stable ids the result is NO_ID.
     */
    @Override
    public long getItemId(int position) {
        if (!hasStableIds()) {
            return RecyclerView.NO_ID;
        }
        if (position < headers.size()) {
            return position;
        } else if (position - adapter.getItemCount() - headers.size() >= 0) {
            return position - adapter.getItemCount() - headers.size() + headers.size();
        } else {
            return adapter.getItemId(position - headers.size()) + headers.size() + footers.size();
        }
    }

}
