/*
 * Builds one standalone product row view per call for an order's items, showing image, title, SKU
 * title, unit price, quantity and an optional refund status. The caller asks getCount and then
 * calls createView for each position. Nothing is recycled, so every call inflates and binds a new
 * view. The constructor copies the given items into its own list, so later changes to the caller's
 * list are not seen.
 */
package com.jalnelix.campus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter {
    private Context context;
    private List<OrderDetail.OrderProductItem> products = new ArrayList<>();

    private static class ProductViewHolder {
        WdImageView picture;
        TextView name;
        TextView price;
        TextView quantity;
        TextView refundStatus;
        TextView sku;
    }

    public OrderProductAdapter(Context context, List<OrderDetail.OrderProductItem> products) {
        this.products.addAll(products);
        this.context = context;
    }

    public int getCount() {
        return this.products.size();
    }

    public View createView(int position) {
        // With a null root the inflated view has no layout params, so its sizing falls to the
        // container's defaults when the caller adds it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_orderlist_item_product_sku_layout_item, null);
        ProductViewHolder holder = new ProductViewHolder();
        holder.picture = (WdImageView) view.findViewById(R.id.img_orderlist_item_product_pic);
        holder.name = (TextView) view.findViewById(R.id.tv_orderlist_item_product_name);
        holder.sku = (TextView) view.findViewById(R.id.tv_orderlist_item_product_sku);
        holder.price = (TextView) view.findViewById(R.id.tv_orderlist_item_product_price);
        holder.quantity = (TextView) view.findViewById(R.id.tv_orderlist_item_product_quantity);
        holder.refundStatus = (TextView) view.findViewById(R.id.tv_orderlist_item_product_refundstatus);
        bind(holder, this.products.get(position));
        return view;
    }

    private void bind(ProductViewHolder holder, OrderDetail.OrderProductItem product) {
        holder.name.setText(product.itemTitle);
        holder.sku.setText(product.itemSkuTitle);
        // The unit SKU price is formatted by OrderDetail.handlePrice and prefixed with a yuan
        // sign; subtotal rows use the total price instead.
        holder.price.setText("¥" + OrderDetail.handlePrice(product.itemSkuPrice));
        holder.picture.loadUrl(product.itemHeadImage);
        holder.quantity.setText("×" + product.itemSkuQuantity);
        // Both outcomes set visibility explicitly, so the result does not depend on the layout's
        // default for this label.
        if (product.refundStatusStr == null || product.refundStatusStr.length() <= 0) {
            holder.refundStatus.setVisibility(View.GONE);
            return;
        }
        holder.refundStatus.setText(product.refundStatusStr);
        holder.refundStatus.setVisibility(View.VISIBLE);
    }
}
