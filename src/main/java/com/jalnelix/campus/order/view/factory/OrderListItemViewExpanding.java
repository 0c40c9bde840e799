/*
 * Builds the full order-list row: a vertical stack of ten sections plus dividers, created once in
 * the constructor and refilled by bind for each order. bind switches sections on the order type. A
 * DISTRIBUTION order shows the product SKU, price total and distribute earning sections. Any other
 * order shows the product summary, price subtotal and real pay sections. Tag, create info, buyer
 * info and operation sections appear for every order. Dividers under the buyer, price, real pay
 * and earning sections are kept as fields so bind can hide each one together with its section. A
 * row click opens the order detail route for the bound order id.
 */
package com.jalnelix.campus.order.view.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.detail.OrderItemBuyerInfoLayout;
import com.jalnelix.campus.order.view.list.OrderListItemCreateInfoLayout;
import com.jalnelix.campus.order.view.list.OrderListItemDistributeEarningLayout;
import com.jalnelix.campus.order.view.list.OrderListItemOperationLayout;
import com.jalnelix.campus.order.view.list.OrderListItemPriceSubtotalLayout;
import com.jalnelix.campus.order.view.list.OrderListItemPriceTotalDisLayout;
import com.jalnelix.campus.order.view.list.OrderListItemProductSkuLayout;
import com.jalnelix.campus.order.view.list.OrderListItemProductSummaryLayout;
import com.jalnelix.campus.order.view.list.OrderListItemRealPayLayout;
import com.jalnelix.campus.order.view.list.OrderListItemTagLayout;

import java.util.HashMap;
import java.util.Map;

public class OrderListItemViewExpanding extends LinearLayout {


    /**
     * Kept for the row click handler that opens the detail route.
     */
    private Context context;

    private OrderListItemTagLayout tagLayout;
    private OrderListItemCreateInfoLayout createInfoLayout;

    /**
     * Only one of these two is visible per order, chosen by whether the order type is
     * DISTRIBUTION.
     */
    private OrderListItemProductSkuLayout productSkuLayout;
    private OrderListItemProductSummaryLayout productSummaryLayout;

    private OrderItemBuyerInfoLayout buyerInfoLayout;


    private OrderListItemPriceSubtotalLayout priceSubtotalLayout;

    private OrderListItemPriceTotalDisLayout priceTotalDisLayout;
    private OrderListItemRealPayLayout realPayLayout;
    private OrderListItemDistributeEarningLayout distributeEarningLayout;

    private OrderListItemOperationLayout operationLayout;

    /**
     * Divider views returned by ViewDividers when their section was added. bind toggles each one
     * with its section, so no stray line remains when a section is GONE.
     */
    private View buyerInfoDivider;
    private View subtotalDivider;
    private View priceTotalDivider;

    private View earningDivider;
    private View realPayDivider;


    /**
     * White fills the header, product, real pay and earning sections. The near-white alternate
     * fills the buyer info, subtotal and price total sections, shading that middle band.
     */
    private int primaryBackgroundColor = Color.parseColor("#FFFFFFFF");
    private int alternateBackgroundColor = Color.parseColor("#FFFBFBFB");

    public OrderListItemViewExpanding(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Expects initView to have built every section, which the constructor does. Every branch sets
     * visibility explicitly because a reused row still carries the previous order's state.
     */
    public void bind(final OrderDetail detail) {
        if(shouldShowTag(detail)) {
            tagLayout.setDetail(detail);
            tagLayout.setVisibility(VISIBLE);
        } else {
            tagLayout.setVisibility(GONE);
        }

        if(shouldShowCreateInfo(detail)) {
            createInfoLayout.bind(detail);
            createInfoLayout.setVisibility(VISIBLE);
        } else {
            createInfoLayout.setVisibility(GONE);
        }


        if(shouldShowProductSku(detail)) {
            productSkuLayout.setDetail(detail);
            productSkuLayout.setVisibility(VISIBLE);
        } else {
            productSkuLayout.setVisibility(GONE);
        }

        if(shouldShowProductSummary(detail)) {
            productSummaryLayout.setDetail(detail);
            productSummaryLayout.setVisibility(VISIBLE);
        } else {
            productSummaryLayout.setVisibility(GONE);
        }

        if(shouldShowBuyerInfo(detail)) {
            buyerInfoLayout.bind(detail);
            buyerInfoLayout.setVisibility(VISIBLE);
            // The buyer info divider is the inset kind, unlike the full-width ones below, and
            // follows its section's visibility.
            buyerInfoDivider.setVisibility(VISIBLE);
        } else {
            buyerInfoLayout.setVisibility(GONE);
            buyerInfoDivider.setVisibility(GONE);
        }

        if(shouldShowPriceSubtotal(detail)) {
            priceSubtotalLayout.bind(detail);
            priceSubtotalLayout.setVisibility(VISIBLE);
            subtotalDivider.setVisibility(VISIBLE);
        } else {
            priceSubtotalLayout.setVisibility(GONE);
            subtotalDivider.setVisibility(GONE);
        }

        // For a DISTRIBUTION order this section replaces the subtotal. Exactly one of
        // subtotalDivider and priceTotalDivider ends up visible, because the two predicates are
        // complements.
        if(shouldShowPriceTotalDis(detail)) {
            priceTotalDisLayout.setDetail(detail, true);
            priceTotalDisLayout.setVisibility(VISIBLE);
            priceTotalDivider.setVisibility(VISIBLE);
        } else {
            priceTotalDisLayout.setVisibility(GONE);
            priceTotalDivider.setVisibility(GONE);
        }

        // Real pay and distribute earning pair up the same way. A DISTRIBUTION order hides real
        // pay and its divider, and shows the earning section and its divider instead.
        if(shouldShowRealPay(detail)) {
            realPayLayout.setDetail(detail);
            realPayLayout.setVisibility(VISIBLE);
            realPayDivider.setVisibility(VISIBLE);
        } else {
            realPayLayout.setVisibility(GONE);
            realPayDivider.setVisibility(GONE);
        }

        if(shouldShowDistributeEarning(detail)) {
            distributeEarningLayout.bind(detail);
            distributeEarningLayout.setVisibility(VISIBLE);
            earningDivider.setVisibility(VISIBLE);
        } else {
            distributeEarningLayout.setVisibility(GONE);
            earningDivider.setVisibility(GONE);
        }

        if(shouldShowOperation(detail)) {
            // The second argument becomes the list type that OrderListItemOperationLayout uses to
            // pick tracking keys. 0 selects the list-page keys; 1 would select detail-page keys.
            operationLayout.bind(detail, 0);
            operationLayout.setVisibility(VISIBLE);
        } else {
            operationLayout.setVisibility(GONE);
        }

        // Replaces any previous listener and captures this call's detail, so a recycled row opens
        // its current order. The id travels under the "orderId" key in the map given to
        // UrlRouter.buildUrl.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("orderId", detail.orderId);
                UrlRouter.open(context, UrlRouter.buildUrl("order/detail", params));
            }
        });

        // Sections and dividers may have flipped between VISIBLE and GONE, which changes the row
        // height.
        requestLayout();
    }

    private boolean shouldShowTag(OrderDetail detail) {
        return true;
    }

    private boolean shouldShowCreateInfo(OrderDetail detail) {
        return true;
    }

    private boolean shouldShowProductSku(OrderDetail detail) {
        // Each type predicate compares getOrderType() to DISTRIBUTION by identity. With a null
        // type, the non-distribution set is shown: summary, subtotal and real pay.
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowProductSummary(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowBuyerInfo(OrderDetail detail) {
        // Buyer info, like operations below, is shown for every order type.
        return true;
    }

    private boolean shouldShowPriceSubtotal(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowPriceTotalDis(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowRealPay(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowDistributeEarning(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowOperation(OrderDetail detail) {
        return true;
    }



    /**
     * Adds sections top to bottom in display order. Each add method creates its field and appends
     * it, plus any divider, to this view, so bind must not run before this.
     */
    public void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        addTagLayout(context, this);
        addCreateInfoLayout(context, this);

        addProductSkuLayout(context, this);
        addProductSummaryLayout(context, this);

        addBuyerInfoLayout(context, this);

        addPriceSubtotalLayout(context, this);
        addPriceTotalDisLayout(context, this);
        addRealPayLayout(context, this);
        addDistributeEarningLayout(context, this);

        addOperationLayout(context, this);
    }

    private void addTagLayout(Context context, LinearLayout container) {
        tagLayout = new OrderListItemTagLayout(context);
        tagLayout.setBackgroundColor(primaryBackgroundColor);
        ViewDividers.addViewWithMargins(context, container, tagLayout);
        // The tag and create info dividers are not stored. Their sections are always visible, so
        // the dividers never need hiding.
        ViewDividers.addFullWidthDivider(this.context, this);
    }

    private void addCreateInfoLayout(Context context, LinearLayout container) {
        createInfoLayout = new OrderListItemCreateInfoLayout(context);
        ViewDividers.addViewWithMargins(context, container, createInfoLayout);
        createInfoLayout.setBackgroundColor(primaryBackgroundColor);
        ViewDividers.addInsetDivider(this.context, this);
    }

    private void addProductSkuLayout(Context context, LinearLayout container) {
        productSkuLayout = new OrderListItemProductSkuLayout(context);
        productSkuLayout.setBackgroundColor(primaryBackgroundColor);
        // No divider follows the SKU or summary section. Only one of them is visible, and buyer
        // info comes directly after it.
        ViewDividers.addViewWithMargins(context, container, productSkuLayout);

    }

    private void addProductSummaryLayout(Context context, LinearLayout container) {
        productSummaryLayout = new OrderListItemProductSummaryLayout(context);
        productSummaryLayout.setBackgroundColor(primaryBackgroundColor);
        ViewDividers.addViewWithMargins(context, container, productSummaryLayout);
    }

    private void addBuyerInfoLayout(Context context, LinearLayout container) {
        buyerInfoLayout = new OrderItemBuyerInfoLayout(context);
        ViewDividers.addViewWithMargins(context, container, buyerInfoLayout);
        buyerInfoLayout.setBackgroundColor(alternateBackgroundColor);
        // The returned divider is kept so bind can toggle it with the buyer info section.
        buyerInfoDivider = ViewDividers.addInsetDivider(context, this);
    }

    private void addPriceSubtotalLayout(Context context, LinearLayout container) {
        priceSubtotalLayout = new OrderListItemPriceSubtotalLayout(context);
        ViewDividers.addViewWithMargins(context, container, priceSubtotalLayout);
        priceSubtotalLayout.setBackgroundColor(alternateBackgroundColor);
        subtotalDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addPriceTotalDisLayout(Context context, LinearLayout container) {
        priceTotalDisLayout = new OrderListItemPriceTotalDisLayout(context);
        ViewDividers.addViewWithMargins(context, container, priceTotalDisLayout);
        priceTotalDisLayout.setBackgroundColor(alternateBackgroundColor);
        priceTotalDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addRealPayLayout(Context context, LinearLayout container) {
        realPayLayout = new OrderListItemRealPayLayout(context);
        ViewDividers.addViewWithMargins(context, container, realPayLayout);
        realPayLayout.setBackgroundColor(primaryBackgroundColor);
        // Real pay and earning each end with their own full-width divider. bind always hides one
        // of the pair, leaving a single line above the operations.
        realPayDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addDistributeEarningLayout(Context context, LinearLayout container) {
        distributeEarningLayout = new OrderListItemDistributeEarningLayout(context);
        ViewDividers.addViewWithMargins(context, container, distributeEarningLayout);
        distributeEarningLayout.setBackgroundColor(primaryBackgroundColor);
        earningDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addOperationLayout(Context context, LinearLayout container) {
        operationLayout = new OrderListItemOperationLayout(context);
        // No background is set here; OrderListItemOperationLayout sets its own from a colour
        // resource in its initLayout.
        ViewDividers.addViewWithMargins(context, container, operationLayout);
    }
}
