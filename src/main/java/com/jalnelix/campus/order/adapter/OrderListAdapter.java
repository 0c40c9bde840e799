/*
 * Order list adapter that registers an expanding and a converged item delegate. It can remove one
 * order by id and report the removal at a position shifted past the header views.
 */
package com.jalnelix.campus.order.adapter;

import android.content.Context;

import com.jalnelix.campus.order.adapter.delegate.ConvergedItemDelegate;
import com.jalnelix.campus.order.adapter.delegate.ExpandingItemDelegate;
import com.jalnelix.campus.order.recycleview.BaseRecyclerAdapter;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListAdapter extends BaseRecyclerAdapter<OrderDetail> {
    public OrderListAdapter(Context context) {
        super(context);
        registerItemDelegate(new ExpandingItemDelegate());
        registerItemDelegate(new ConvergedItemDelegate());
    }

    public void removeOrder(String orderId) {
        int index = indexOfOrder(orderId);
        if (index > -1) {
            // For example, with two headers and the order at index 3 of items, position 5 is
            // notified.
            this.items.remove(index);
            // Adapter positions are offset by the header views
            notifyItemRemoved(index + this.headers.size());
        }
    }

    /**
     * Linear scan that returns the first match, so with duplicate ids only the earliest order is
     * removed. A result of -1 means no match, and removeOrder then does nothing.
     */
    private int indexOfOrder(String orderId) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).orderId.equals(orderId)) {
                return i;
            }
        }
        return -1;
    }
}
