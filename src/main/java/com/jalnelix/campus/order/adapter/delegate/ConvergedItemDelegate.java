/*
 * Supplies the compact order list item for orders that isActionableOrder rejects, creating an
 * OrderListItemViewConverged and binding each OrderDetail to it. isForViewType negates a predicate
 * whose body matches ExpandingItemDelegate's copy exactly. So for any type and state, exactly one
 * of the two delegates matches, and changing one copy alone would break that split.
 */
package com.jalnelix.campus.order.adapter.delegate;

import android.content.Context;
import android.view.View;

import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.recycleview.BaseViewHolder;
import com.jalnelix.campus.order.recycleview.delegate.ItemViewDelegate;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.factory.OrderListItemViewConverged;

public class ConvergedItemDelegate implements ItemViewDelegate<OrderDetail> {
    @Override
    public View createItemView(Context context) {
        return new OrderListItemViewConverged(context);
    }

    @Override
    public boolean isForViewType(int position, OrderDetail orderDetail) {
        return !isActionableOrder(orderDetail.getOrderType(), orderDetail.getOrderState());
    }

    /**
     * The cast relies on the holder's root view being the one this delegate created in
     * createItemView.
     */
    @Override
    public void convert(BaseViewHolder holder, int position, OrderDetail data) {
        ((OrderListItemViewConverged) holder.getRootView()).bind(data);
    }

    // True for orders that are shown with the expanding item view
    public static boolean isActionableOrder(OrderConstants.OrderType type, OrderConstants.OrderState state) {
        boolean actionable = true;
        if (type == OrderConstants.OrderType.SELF || type == OrderConstants.OrderType.DISTRIBUTION) {
            // SELF and DISTRIBUTION qualify in UNSHIP, UNPAY or SHIPED. For example, SHIPED fails
            // this test and then sets actionable to true, while any other state sets it to false.
            if (!(state == OrderConstants.OrderState.UNSHIP || state == OrderConstants.OrderState.UNPAY)) {
                actionable = state == OrderConstants.OrderState.SHIPED;
            }
            return actionable;
        } else if (type == OrderConstants.OrderType.CASH_ON_DELIVERY) {
            return state == OrderConstants.OrderState.UNSHIP;
        } else {
            // Any other order type, including a null one, is never actionable.
            return false;
        }
    }
}
