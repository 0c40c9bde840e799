/*
 * Keeps row delegates keyed by view type in a SparseArrayCompat. A data item's type comes from the
 * first delegate, in ascending type order, whose isForViewType accepts it; that type then selects
 * the delegate that creates the row view.
 */
package com.jalnelix.campus.order.recycleview.delegate;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.jalnelix.campus.order.recycleview.BaseViewHolder;

public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public ItemViewDelegateManager() {
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate == null) {
            throw new NullPointerException("The delegate is null");
        } else {
            // 从当前数量开始找第一个未占用的viewType
            int viewType;
            // Starts at the count of registered delegates and steps past taken keys: with keys 0
            // and 2 held, size is 2 and 2 is taken, so the new type is 3.
            for (viewType = this.delegates.size(); this.delegates.get(viewType) != null; viewType++) {
            }
            return this.putDelegate(viewType, delegate);
        }
    }

    public ItemViewDelegateManager<T> putDelegate(int viewType, ItemViewDelegate<T> delegate) {
        if (this.delegates.get(viewType) != null) {
            throw new IllegalStateException("An ItemViewDelegate is already registered for the viewType = " + viewType + ". Already registered ItemViewDelegate is " + this.delegates.get(viewType));
        } else {
            this.delegates.put(viewType, delegate);
            return this;
        }
    }

    public int getItemViewType(int position, T item) {
        for (int i = 0; i < this.delegates.size(); i++) {
            if (this.delegates.valueAt(i).isForViewType(position, item)) {
                return this.delegates.keyAt(i);
            }
        }
        // Every data item must be claimed by some delegate, or building the list fails here.
        throw new IllegalStateException("no viewtype is for this position " + position + "  data " + item);
    }

    public ItemViewDelegate<T> getDelegate(int viewType) {
        ItemViewDelegate<T> delegate = this.delegates.get(viewType);
        if (delegate == null) {
            throw new NullPointerException("no delegate for this viewtype " + viewType);
        } else {
            return delegate;
        }
    }

    public View createItemView(Context context, int viewType) {
        return getDelegate(viewType).createItemView(context);
    }

    public void convert(BaseViewHolder holder, int position, T item) {
        // Uses the item, not the holder's type, to find the delegate, so isForViewType must answer
        // the same as it did when the row's type was chosen.
        this.getDelegate(this.getItemViewType(position, item)).convert(holder, position, item);
    }
}
