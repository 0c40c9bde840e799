/*
 * Shows an order's status description in a single text row. The constructor inflates the status
 * item layout, adds it to this vertical container with 9.5 top and bottom margins through
 * ViewDividers, and caches its value TextView. After that, bindOrderStatus copies
 * OrderDetail.orderStatusDesc into that TextView.
 */
package com.jalnelix.campus.order.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderDetaiItemOrderStatusLayout extends LinearLayout {
    private Context context;
    private TextView statusText;

    public OrderDetaiItemOrderStatusLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(context).inflate(R.layout.wdc_order_detail_item_order_status, null);
        ViewDividers.addViewWithMargins(context, this, root, 0, 9.5f, 0, 9.5f);
        bindViews(root);
    }

    private void bindViews(View root){
        statusText = (TextView) root.findViewById(R.id.tv_order_detail_order_status_value);
    }
    /**
     * Relies on statusText having been set during construction; each call simply overwrites the
     * previous text.
     */
    public void bindOrderStatus(OrderDetail detail){
        statusText.setText(detail.orderStatusDesc);
    }
}
