/*
 * Builds one compact order-list row. It is a vertical stack of five sections, created once in the
 * constructor, with dividers after some of them. bind refills the row for each order shown. bind
 * sets each section's visibility through the shouldShow helpers, hands the OrderDetail to every
 * visible section, and installs a row click that opens the order detail route. bind relies on the
 * section fields that initView fills, and the constructor guarantees that initView runs first.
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
import com.jalnelix.campus.order.view.list.OrderListItemCreateInfoLayout;
import com.jalnelix.campus.order.view.list.OrderListItemDistributeEarningLayout;
import com.jalnelix.campus.order.view.list.OrderListItemProductSummaryLayout;
import com.jalnelix.campus.order.view.list.OrderListItemRealPayLayout;
import com.jalnelix.campus.order.view.list.OrderListItemTagLayout;

import java.util.HashMap;
import java.util.Map;

public class OrderListItemViewConverged extends LinearLayout {

    private Context context;

    private OrderListItemTagLayout tagLayout;
    private OrderListItemCreateInfoLayout createInfoLayout;
    private OrderListItemProductSummaryLayout productSummaryLayout;
    private OrderListItemRealPayLayout realPayLayout;
    private OrderListItemDistributeEarningLayout distributeEarningLayout;

    /**
     * Opaque white ARGB value, applied to each of the five sections as it is created.
     */
    private int backgroundColor = Color.parseColor("#FFFFFFFF");


    public OrderListItemViewConverged(Context context) {
        super(context);
        // Kept for the click handler that bind installs, which needs a Context to open the route.
        this.context = context;
        initView(context);
    }

    /**
     * Sections are appended in display order: tag, create info, product summary, real pay,
     * distribute earning. The call order here is the vertical order on screen, so reordering these
     * calls reorders the row.
     */
    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        addTagLayout(context, this);
        addCreateInfoLayout(context, this);

        addProductSummaryLayout(context, this);

        addRealPayLayout(context, this);
        addDistributeEarningLayout(context, this);
    }

    private void addTagLayout(Context context, LinearLayout container) {
        tagLayout = new OrderListItemTagLayout(context);
        ViewDividers.addViewWithMargins(context, container, tagLayout);
        tagLayout.setBackgroundColor(backgroundColor);
        // The divider goes straight onto this row rather than the container argument. Both are the
        // same view because initView always passes this.
        ViewDividers.addFullWidthDivider(this.context, this);
    }

    private void addCreateInfoLayout(Context context, LinearLayout container) {
        createInfoLayout = new OrderListItemCreateInfoLayout(context);
        ViewDividers.addViewWithMargins(context, container, createInfoLayout);
        createInfoLayout.setBackgroundColor(backgroundColor);
        // Create info is followed by an inset divider, while tag and product summary get
        // full-width ones. Real pay and distribute earning get no divider.
        ViewDividers.addInsetDivider(context, this);
    }

    private void addProductSummaryLayout(Context context, LinearLayout container) {
        productSummaryLayout = new OrderListItemProductSummaryLayout(context);
        ViewDividers.addViewWithMargins(context, container, productSummaryLayout);
        productSummaryLayout.setBackgroundColor(backgroundColor);
        ViewDividers.addFullWidthDivider(context, this);
    }


    private void addRealPayLayout(Context context, LinearLayout container) {
        realPayLayout = new OrderListItemRealPayLayout(context);
        realPayLayout.setBackgroundColor(backgroundColor);
        ViewDividers.addViewWithMargins(context, container, realPayLayout);
    }

    private void addDistributeEarningLayout(Context context, LinearLayout container) {
        distributeEarningLayout = new OrderListItemDistributeEarningLayout(context);
        distributeEarningLayout.setBackgroundColor(backgroundColor);
        ViewDividers.addViewWithMargins(context, container, distributeEarningLayout);
    }


    /**
     * Runs for every order shown, including on a reused row. Each section's visibility is
     * therefore set in both branches; dropping a GONE branch would leave the previous order's
     * state showing.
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


        if(shouldShowProductSummary(detail)) {
            productSummaryLayout.setDetail(detail);
            productSummaryLayout.setVisibility(VISIBLE);
        } else {
            productSummaryLayout.setVisibility(GONE);
        }

        // Real pay and distribute earning are mutually exclusive. A DISTRIBUTION order shows only
        // the earning section, and any other type shows only real pay.
        if(shouldShowRealPay(detail)) {
            realPayLayout.setDetail(detail);
            realPayLayout.setVisibility(VISIBLE);
        } else {
            realPayLayout.setVisibility(GONE);
        }

        if(shouldShowDistributeEarning(detail)) {
            distributeEarningLayout.bind(detail);
            distributeEarningLayout.setVisibility(VISIBLE);
        } else {
            distributeEarningLayout.setVisibility(GONE);
        }
        // Replaces any earlier listener. The anonymous class captures this call's detail, so a
        // reused row always opens the order it now shows. Example: orderId "A1" goes into the
        // params map as orderId → A1, which is passed with the "order/detail" path to
        // UrlRouter.buildUrl.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("orderId", detail.orderId);
                UrlRouter.open(context, UrlRouter.buildUrl("order/detail", params));
            }
        });

        // Sections may have switched between VISIBLE and GONE above, which changes the row height,
        // so a new layout pass is requested.
        requestLayout();
    }

    //init visible
    private boolean shouldShowTag(OrderDetail detail) {
        return true;
    }

    /**
     * Tag, create info and product summary are shown for every order; only the order type decides
     * the two bottom sections.
     */
    private boolean shouldShowCreateInfo(OrderDetail detail) {
        return true;
    }


    private boolean shouldShowProductSummary(OrderDetail detail) {
        return true;
    }

    private boolean shouldShowRealPay(OrderDetail detail) {
        // Compares enum constants by identity, so a null order type counts as non-distribution and
        // shows real pay.
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowDistributeEarning(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }
}
