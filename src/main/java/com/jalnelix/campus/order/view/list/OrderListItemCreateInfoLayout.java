/*
 * Shows an order's transaction code, creation time, a cash-on-delivery tip and a first-order tag.
 * It inflates one XML layout and keeps references to four views inside it. bind rebuilds the
 * inflated content whenever this view already has children, then fills the two texts and switches
 * the two optional markers.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemCreateInfoLayout extends LinearLayout {

    private TextView transactionCodeText;
    private TextView createTimeText;
    private View copTipView;
    private TextView firstOrderTag;

    private Context context;

    public OrderListItemCreateInfoLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        // Inflating with a null parent means the XML root's layout attributes are not applied. The
        // view is then added through ViewDividers with explicit margins.
        View view = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_createinfo_layout, null);
        bindViews(view);
        ViewDividers.addViewWithMargins(context, this, view, 0.0F, 12, 0.0F, 12);
    }

    private void bindViews(View view) {
        transactionCodeText = (TextView) view.findViewById(R.id.tv_orderlist_item_transaction_code);
        createTimeText = (TextView) view.findViewById(R.id.tv_orderlist_item_createtime);
        copTipView = view.findViewById(R.id.layout_orderlist_item_cop_tip);
        firstOrderTag = (TextView) view.findViewById(R.id.tv_orderlist_item_createtime_firstorder);
    }


    public void bind(OrderDetail detail) {
        // After construction this view holds the inflated content, so each bind inflates a fresh
        // copy and points the four fields at it; the old views are discarded.
        if (getChildCount() > 0) {
            removeAllViews();
            initLayout();
        }
        updateCopTip(detail.getOrderType(), detail.getOrderState());
        transactionCodeText.setText(detail.orderId);
        createTimeText.setText(detail.orderCreateTime);
        updateFirstOrderTag(detail.newBuyer);
    }

    private void updateCopTip(OrderConstants.OrderType orderType, OrderConstants.OrderState orderState) {
        // The tip is shown only for a CASH_ON_DELIVERY order that is still in UNSHIP state; every
        // other combination hides it.
        if (orderType == OrderConstants.OrderType.CASH_ON_DELIVERY && orderState == OrderConstants.OrderState.UNSHIP) {
            copTipView.setVisibility(VISIBLE);
        } else {
            copTipView.setVisibility(GONE);
        }
    }

    private void updateFirstOrderTag(boolean isFirstOrder) {
        // Driven by detail.newBuyer; true shows the tag and false hides it.
        if (isFirstOrder) {
            firstOrderTag.setVisibility(VISIBLE);
        } else {
            firstOrderTag.setVisibility(GONE);
        }
    }
}
