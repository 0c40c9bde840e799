/*
 * Shows an order's total price, with optional discount and postage rows beneath it. initLayout
 * inflates the content, binds all six child views, then adds the content so it fills this view.
 * setDetail rebuilds that content when children are present, writes the total, and toggles the
 * discount and postage rows. A row is shown only when OrderDetail.handlePrice yields a non-empty
 * string that parses to a number above zero; otherwise it is hidden with GONE so it takes no
 * space.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemPriceTotalNoDisLayout extends LinearLayout {
    private Context context;
    private TextView priceNameText;
    private TextView priceText;
    private View discountLayout;
    private TextView discountText;
    private View postageLayout;
    private TextView postageText;

    public OrderListItemPriceTotalNoDisLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        View contentView = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_price_total_no_dis, null);
        // Binding before addView works because findViewById on contentView searches the inflated
        // tree itself, not this view.
        bindViews(contentView);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void bindViews(View contentView) {
        priceNameText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_product_price_name);
        priceText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_product_price);
        discountLayout = contentView.findViewById(R.id.layout_orderlist_item_price_total_discount);
        discountText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_discount);
        postageLayout = contentView.findViewById(R.id.layout_orderlist_item_price_total_postage);
        postageText = (TextView) contentView.findViewById(R.id.tv_orderlist_item_price_total_postage);
    }

    public void setDetail(OrderDetail detail) {
        // Any previous content is replaced by a freshly inflated copy, and every field is re-bound
        // to it before text and visibility are set.
        if (getChildCount() > 0) {
            this.removeAllViews();
            initLayout();
        }

        priceText.setText("¥" + OrderDetail.handlePrice(detail.totalPrice));

        updateDiscount(detail);
        updatePostage(detail);
    }

    private void updatePostage(OrderDetail detail) {
        String postgeStr = OrderDetail.handlePrice(detail.expressFee);
        // Example: a handlePrice result of "8.00" shows the row as "¥8.00", while "0" or an empty
        // string hides it.
        if (!TextUtils.isEmpty(postgeStr) && Double.valueOf(postgeStr) > 0) {
            postageLayout.setVisibility(VISIBLE);
            postageText.setText("¥" + postgeStr);
        } else postageLayout.setVisibility(GONE);
    }

    private void updateDiscount(OrderDetail detail) {
        String discountStr = OrderDetail.handlePrice(detail.discountPrice);
        if (!TextUtils.isEmpty(discountStr) && Double.valueOf(discountStr) > 0) {
            discountLayout.setVisibility(VISIBLE);
            // Shown with a leading minus sign, so a discount string of "5.00" reads "-¥5.00".
            discountText.setText("-¥" + discountStr);
        } else discountLayout.setVisibility(GONE);
    }
}
