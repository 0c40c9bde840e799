/*
 * Contract for one row kind: isForViewType claims the items it shows, createItemView builds its
 * view, and convert fills that view for a given item.
 */
package com.jalnelix.campus.order.recycleview.delegate;

import android.content.Context;
import android.view.View;

import com.jalnelix.campus.order.recycleview.BaseViewHolder;

public interface ItemViewDelegate<T> {
    View createItemView(Context context);

    void convert(BaseViewHolder holder, int position, T item);

    boolean isForViewType(int position, T item);
}
