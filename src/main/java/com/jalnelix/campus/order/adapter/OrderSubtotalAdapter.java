/*
 * Builds one price-subtotal row per product of an order, showing title, quantity, the total price
 * for that SKU line and an optional refund status. Each createView call inflates and binds a fresh
 * view with no recycling. The product list is copied when the adapter is constructed.
 */
package com.jalnelix.campus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

import java.util.ArrayList;
import java.util.List;

public class OrderSubtotalAdapter {
    private Context context;
    private List<OrderDetail.OrderProductItem> products = new ArrayList<>();

    private static class SubtotalViewHolder {
        TextView priceText;
        TextView quantityText;
        TextView refundStatusText;
        TextView titleText;
    }

    public OrderSubtotalAdapter(Context context, List<OrderDetail.OrderProductItem> products) {
        // Copies the item references into a new list; a null argument throws here.
        this.products.addAll(products);
        this.context = context;
    }

    public int getCount() {
        return this.products.size();
    }

    public View createView(int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_orderlist_item_price_subtotal_layout_item, null);
        SubtotalViewHolder holder = new SubtotalViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.tv_orderlist_item_price_subtotal_title);
        holder.quantityText = (TextView) view.findViewById(R.id.tv_orderlist_item_price_subtotal_quantity);
        holder.priceText = (TextView) view.findViewById(R.id.tv_orderlist_item_price_subtotal_price);
        holder.refundStatusText = (TextView) view.findViewById(R.id.tv_orderlist_item_price_subtotal_refundstatus);
        bind(holder, this.products.get(position));
        return view;
    }

    private void bind(SubtotalViewHolder holder, OrderDetail.OrderProductItem product) {
        holder.titleText.setText(product.itemTitle);
        holder.quantityText.setText("×" + product.itemSkuQuantity);
        // Uses itemSkuTotalPrice rather than the unit price, formatted by OrderDetail.handlePrice
        // and prefixed with the yuan sign.
        holder.priceText.setText("¥" + OrderDetail.handlePrice(product.itemSkuTotalPrice));
        // A null or empty refund status hides the label; any other text is shown as given.
        if (product.refundStatusStr == null || product.refundStatusStr.length() <= 0) {
            holder.refundStatusText.setVisibility(View.GONE);
            return;
        }
        holder.refundStatusText.setText(product.refundStatusStr);
        holder.refundStatusText.setVisibility(View.VISIBLE);
    }
}
