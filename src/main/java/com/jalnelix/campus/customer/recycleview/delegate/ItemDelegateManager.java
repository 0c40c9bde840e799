/*
 * Keeps ItemViewDelegates keyed by view type. For a data item it answers which type the item has,
 * which layout that type inflates and which delegate binds it. getViewType asks each delegate in
 * ascending type order and takes the first one that claims the item. convert repeats that lookup
 * before binding.
 */
package com.jalnelix.campus.customer.recycleview.delegate;

import android.support.v4.util.SparseArrayCompat;

import com.jalnelix.campus.customer.recycleview.CommonViewHolder;

public class ItemDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();


    public ItemDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // Automatic types start at the current count and skip keys already taken. With types 0 and
        // 5 registered, the next delegate gets 2 and the one after gets 3.
        int viewType = delegates.size();
        while(delegates.get(viewType) !=null){
                viewType++;
        }
        return addDelegate(viewType, delegate);
    }

    public ItemDelegateManager<T> addDelegate(int viewType, ItemViewDelegate delegate) {
        // The duplicate check runs before the null check, so a null delegate on a taken type is
        // reported as a duplicate.
        if (delegates.get(viewType) != null) {
            throw new IllegalStateException(
                    "An ItemViewDelegate is already registered for the viewType = "
                            + viewType
                            + ". Already registered ItemViewDelegate is "
                            + delegates.get(viewType));
        }

        if (delegate == null) {
            throw new NullPointerException("The delegate is null");
        }

        delegates.put(viewType, delegate);

        return this;
    }

    public int getViewType( int position,T data) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(position,data)) {
                return delegates.keyAt(i);
            }
        }
        // An item that no delegate claims is reported as NullPointerException.
        throw new NullPointerException("no viewtype is for this position "+position);
    }

    public ItemViewDelegate<T> getDelegate(int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        if(delegate==null){
            throw new NullPointerException("no delegate for this viewtype "+viewType);
        }
        return delegate;
    }

    public int getItemLayoutId(int viewType) {
        return getDelegate(viewType).getItemLayoutId();
    }

    public void convert(CommonViewHolder holder, int position,T data) {
        getDelegate(getViewType(position,data)).convert(holder, position, data);
    }

}
