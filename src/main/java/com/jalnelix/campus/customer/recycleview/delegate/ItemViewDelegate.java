/*
 * Describes one row kind: its layout, how it fills a holder, and which items it claims.
 */
package com.jalnelix.campus.customer.recycleview.delegate;

import com.jalnelix.campus.customer.recycleview.CommonViewHolder;

public interface ItemViewDelegate<T> {
    int getItemLayoutId();
    void convert(CommonViewHolder holder, int position, T item);

    boolean isForViewType(int position, T item);
}
