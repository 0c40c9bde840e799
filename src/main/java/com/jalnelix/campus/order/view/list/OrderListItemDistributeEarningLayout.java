/*
 * Shows a distribution order's earning as a yen amount from one inflated layout, re-inflating that
 * layout on each bind.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemDistributeEarningLayout extends LinearLayout {

    private Context context;
    private TextView earningText;

    public OrderListItemDistributeEarningLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_distribute_earning_layout, null);
        ViewDividers.addViewWithMargins(context, this, view, 0.0F, 10, 0.0F, 10);
        // Lookup runs on the inflated view itself, so it works whether or not the view has been
        // attached yet.
        bindViews(view);
    }

    public void bind(OrderDetail detail) {
        // Re-creates the inflated view and earningText before writing, so the text always lands on
        // the view now attached.
        if (getChildCount() > 0) {
            removeAllViews();
            initLayout();
        }
        // fxFee is formatted by OrderDetail.handlePrice and then prefixed with the yen sign.
        earningText.setText("¥" + OrderDetail.handlePrice(detail.fxFee));
    }

    private void bindViews(View view) {
        earningText = (TextView) view.findViewById(R.id.tv_orderlist_item_distribute_earning);
    }
}
