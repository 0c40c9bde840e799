/*
 * Renders an order's id and creation time, plus optional shipping and payment times. The
 * constructor inflates the order-info layout and caches its rows. bind then fills each part in
 * turn: the id and creation time are always written, and the ship and pay rows are shown only when
 * they have a value.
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

public class OrderDetailItemCreateInfoLayout extends LinearLayout {

    private Context context;

    private TextView orderIdText;
    private TextView createTimeText;
    private View shipTimeView;
    private TextView shipTimeText;
    private View payTimeView;
    private TextView payTimeText;

    public OrderDetailItemCreateInfoLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(context).inflate(R.layout.wdc_order_detail_item_order_info, null);
        ViewDividers.addViewWithMargins(context, this, root);
        bindViews(root);
    }

    private void bindViews(View root){
        orderIdText = (TextView)root.findViewById(R.id.wdc_order_detail_express_id_value);
        createTimeText = (TextView)root.findViewById(R.id.wdc_order_detail_createtime_value);
        shipTimeView = root.findViewById(R.id.wdc_order_detail_shiptime_view);
        shipTimeText = (TextView) root.findViewById(R.id.wdc_order_detail_shiptime_value);
        payTimeView = root.findViewById(R.id.wdc_order_detail_paytime_view);
        payTimeText = (TextView)root.findViewById(R.id.wdc_order_detail_paytime_value);
    }

    /**
     * Requires the views cached by the constructor; the four steps write separate views, so their
     * order does not matter.
     */
    public void bind(OrderDetail detail){
        bindOrderId(detail);
        bindCreateTime(detail);
        bindShipTime(detail);
        bindPayTime(detail);
    }

    private void bindOrderId(OrderDetail detail){
        orderIdText.setText(detail.orderId);
    }

    private void bindCreateTime(OrderDetail detail){
        createTimeText.setText(detail.orderCreateTime);
    }

    private void bindShipTime(OrderDetail detail){
        String shipTime = detail.orderShipTime;
        // A null or empty ship time hides the whole row rather than showing a blank value. For
        // example, orderShipTime "" sets shipTimeView to GONE and leaves shipTimeText untouched.
        if(shipTime == null || shipTime.equals("")){
            shipTimeView.setVisibility(View.GONE);
        }else{
            shipTimeView.setVisibility(View.VISIBLE);
            shipTimeText.setText(shipTime);
        }
    }

    private void bindPayTime(OrderDetail detail){
        String payTime = detail.payTime;
        // Same rule as the ship row: payTime null or "" hides payTimeView, and any other string
        // makes the row visible and writes the text.
        if(payTime == null || payTime.equals("")){
            payTimeView.setVisibility(View.GONE);
        }else{
            payTimeView.setVisibility(View.VISIBLE);
            payTimeText.setText(payTime);
        }
    }

}
