/*
 * Lists an order's subtotal rows, one view per position produced by OrderSubtotalAdapter from
 * detail.items, stacked vertically with 12-unit top and bottom padding.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.order.adapter.OrderSubtotalAdapter;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemPriceSubtotalLayout extends LinearLayout {

    private Context context;

    public OrderListItemPriceSubtotalLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, DensityUtils.dip2px(context, 12), 0, DensityUtils.dip2px(context, 12));
    }

    public void bind(final OrderDetail detail) {
        // initLayout adds no children, so the first bind skips this reset. Later calls clear the
        // previous order's rows before adding new ones.
        if (getChildCount() > 0) {
            removeAllViews();
            initLayout();
        }

        // The adapter is used only as a view factory. Its count bounds the loop, so a count of
        // zero leaves just the padding.
        OrderSubtotalAdapter adapter = new OrderSubtotalAdapter(context, detail.items);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.createView(i);
            ViewDividers.addViewWithMargins(context, this, view);
        }
        requestLayout();
    }

}
