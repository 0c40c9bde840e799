/*
 * Lists every product of an order as stacked rows. setDetail clears earlier rows and builds each
 * row view through an OrderProductAdapter over detail.items. It adds each row with margins via
 * ViewDividers and puts an inset divider only between rows.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.campus.order.adapter.OrderProductAdapter;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemProductSkuLayout extends LinearLayout {
    private Context context;

    public OrderListItemProductSkuLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDetail(OrderDetail detail) {
        if (getChildCount() > 0) {
            this.removeAllViews();
            initLayout();
        }

        OrderProductAdapter adapter = new OrderProductAdapter(context, detail.items);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.createView(i);
            ViewDividers.addViewWithMargins(context, this, view, 0f, 12, 0f, 12);
            // No divider follows the last row: three items give three rows and two dividers, and a
            // single item gives none.
            if (i < adapter.getCount() - 1) {
                ViewDividers.addInsetDivider(context, this);
            }
        }
    }
}
