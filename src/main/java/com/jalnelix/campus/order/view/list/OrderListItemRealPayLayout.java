/*
 * Shows the amount actually paid for an order as a yuan-prefixed price. initLayout inflates the
 * row, adds it through ViewDividers with margins and binds its one text view. setDetail rebuilds
 * that row when children exist and then writes OrderDetail.handlePrice of orderRealPay.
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

public class OrderListItemRealPayLayout extends LinearLayout {
    private Context context;
    private TextView realPayText;

    public OrderListItemRealPayLayout(Context context) {
        super(context);
        this.context =context;
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);

        View contentView = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_realpay_layout, null);
        // The fourth margin is 9.5f where the second is 10, unlike the matching pairs the sibling
        // rows pass.
        ViewDividers.addViewWithMargins(context, this, contentView, 0f, 10, 0f, 9.5f);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        realPayText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_reaalpay_price);
    }

    public void setDetail(OrderDetail detail) {
        if (getChildCount() > 0) {
            this.removeAllViews();
            initLayout();
        }
        realPayText.setText("¥" + OrderDetail.handlePrice(detail.orderRealPay));
    }
}
