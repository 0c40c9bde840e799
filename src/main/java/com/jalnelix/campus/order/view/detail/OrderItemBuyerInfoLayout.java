/*
 * Shows a buyer's name, phone, address and remark, using one of two inflated layouts chosen by the
 * isOrderList flag. The one-argument constructor picks the order-list variant, while the order
 * detail view passes false. initLayout inflates the chosen layout, looks up the four text views
 * and then adds the root with vertical margins of 12 for the list variant and 0 for detail. bind
 * writes OrderDetail fields into those views.
 */
package com.jalnelix.campus.order.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderItemBuyerInfoLayout extends LinearLayout {

    private Context context;
    private boolean isOrderList;

    TextView nameText;
    TextView phoneText;
    TextView addressText;
    TextView remarkText;

    public OrderItemBuyerInfoLayout(Context context) {
        this(context, true);
    }

    /**
     * The flag is stored as well as passed on, so the same variant can be inflated again later.
     */
    public OrderItemBuyerInfoLayout(Context context, boolean isOrderList) {
        super(context);
        this.context = context;
        this.isOrderList = isOrderList;
        initLayout(isOrderList);
    }

    private void initLayout(boolean isOrderList){
        int topAndBottomPadding = 0;
        View root = null;
        setOrientation(LinearLayout.VERTICAL);
        if(isOrderList){
            root = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_buyerinfo_layout, null);
            topAndBottomPadding = 12;
        }else {
            root = LayoutInflater.from(context).inflate(R.layout.wdc_order_detail_item_buyerinfo_layout, null);
        }
        bindViews(root);
        ViewDividers.addViewWithMargins(context, this, root, 0, topAndBottomPadding, 0, topAndBottomPadding);
    }

    private void bindViews(View root){
        if(getChildCount() > 0){
            removeAllViews();
            initLayout(isOrderList);
        }
        // Both the list layout and the detail layout are read with these same ids, so each must
        // define all four.
        nameText = (TextView)root.findViewById(R.id.tv_orderlist_item_buyer_name);
        phoneText = (TextView) root.findViewById(R.id.tv_orderlist_item_buyer_phonenum);
        addressText = (TextView) root.findViewById(R.id.tv_orderlist_item_buyer_address);
        remarkText = (TextView) root.findViewById(R.id.tv_orderlist_item_buyer_remark);
    }

    public void bind(OrderDetail detail){
        nameText.setText(detail.buyerName);
        phoneText.setText(detail.buyerTele);
        addressText.setText(detail.buyerAddress);
        // A null or empty order note shows the fixed placeholder text instead of a blank remark.
        if (!TextUtils.isEmpty(detail.orderNote)){
            remarkText.setText(detail.orderNote);
        }else {
            remarkText.setText("无");
        }
    }

}
