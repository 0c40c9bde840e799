/*
 * Shows one price summary row for an order list item: a label and a yuan amount. The row is
 * inflated from a layout, placed through ViewDividers with margins, and its two text views are
 * bound. setDetail then rebuilds that row if children exist and uses the isOrderToMe flag to pick
 * which amount to show.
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

public class OrderListItemPriceTotalDisLayout extends LinearLayout {

    private Context context;
    private TextView priceNameText;
    private TextView priceText;

    public OrderListItemPriceTotalDisLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated without a parent, so the root's layout params are not applied here; placing it
        // into this view is left to ViewDividers.addViewWithMargins.
        View contentView = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_price_total_distribution, null);
        ViewDividers.addViewWithMargins(context, this, contentView, 0f, 10, 0f, 10);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        priceNameText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_product_price_name);
        priceText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_product_price);
    }

    public void setDetail(OrderDetail detail, boolean isOrderToMe) {
        // Existing children are dropped and the row is inflated and bound again, so the two text
        // fields refer to the views now attached before any text is written.
        if (getChildCount() > 0) {
            this.removeAllViews();
            initLayout();
        }

        updatePriceText(detail, isOrderToMe);
    }

    private void updatePriceText(OrderDetail detail, boolean isOrderToMe) {
        // For orders to me the label reads as the amount actually paid and shows orderRealPay;
        // otherwise it reads as the order total and shows totalPrice.
        if (isOrderToMe) {
            priceNameText.setText("订单实付");
            priceText.setText("¥" + OrderDetail.handlePrice(detail.orderRealPay));
        } else {
            priceNameText.setText("订单总额");
            priceText.setText("¥" + OrderDetail.handlePrice(detail.totalPrice));
        }
    }
}
