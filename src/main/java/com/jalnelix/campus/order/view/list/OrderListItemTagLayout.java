/*
 * Heads an order list item with a type tag bar on the left and an order status label on the right,
 * both vertically centred in a RelativeLayout. initViews adds the tag bar first, then inflates the
 * status view and keeps its text view. setDetail rebuilds both when children exist, binds the tag
 * bar to the order, then colours and fills the status label.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.detail.OrderItemTypeTagBar;

public class OrderListItemTagLayout extends RelativeLayout {
    private Context context;
    private OrderItemTypeTagBar typeTagBar;
    private TextView stateNameText;

    public OrderListItemTagLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setDetail(OrderDetail detail) {
        if (this.getChildCount() > 0) {
            this.removeAllViews();
            initViews();
        }

        typeTagBar.bind(detail);
        updateStateStyle(detail);
    }

    private void updateStateStyle(OrderDetail detail) {
        String orderState = detail.orderStatus;
        // Switching on a String throws NullPointerException when orderStatus is null, and any
        // status not listed below throws IllegalStateException; in both cases the label text is
        // left unset.
        switch (orderState) {
            // Closed and finished orders get a grey label; the four in-progress statuses below get
            // an orange one.
            case "close":
            case "finish":
                stateNameText.setTextColor(Color.parseColor("#ffa8a8a8"));
                break;
            case "unship":
            case "shiped":
            case "refund":
            case "unpay":
                stateNameText.setTextColor(Color.parseColor("#ffffaa45"));
                break;
            default:
                throw new IllegalStateException("this orderstate " + orderState + "is error");
        }

        // The label text comes from orderStatusDesc; orderStatus only decides the colour.
        stateNameText.setText(detail.orderStatusDesc);
    }


    private void initViews() {
        addTypeTagBar();
        addStateView();
    }

    private void addStateView() {
        View stateView = createStateView();
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(stateView, params);
    }

    private View createStateView() {
        View stateView = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_statetag, null);
        stateNameText = (TextView) stateView.findViewById(R.id.tv_orderlist_item_statename);
        return stateView;
    }

    private void addTypeTagBar() {
        typeTagBar = new OrderItemTypeTagBar(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(typeTagBar, params);
    }
}
