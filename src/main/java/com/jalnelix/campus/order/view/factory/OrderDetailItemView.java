/*
 * Assembles the full order-detail screen as one vertical stack of section views and shows or hides
 * each section for a given order. The constructor calls buildLayout, which creates the thirteen
 * sections once in a fixed order, most of them followed by a divider. bind then walks the same
 * sections in the same order, binding data into each section it shows and setting GONE on the
 * rest. The section and divider fields are the state shared between these two steps, so bind must
 * only run after buildLayout. Most show/hide choices depend only on whether the order type is
 * DISTRIBUTION.
 */
package com.jalnelix.campus.order.view.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.parse.ViewDividers;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.detail.OrderDetaiItemOrderStatusLayout;
import com.jalnelix.campus.order.view.detail.OrderDetailExpressInfoLayout;
import com.jalnelix.campus.order.view.detail.OrderDetailItemCreateInfoLayout;
import com.jalnelix.campus.order.view.detail.OrderItemBuyerInfoLayout;
import com.jalnelix.campus.order.view.detail.OrderItemTypeTagBar;
import com.jalnelix.campus.order.view.list.OrderListItemDistributeEarningLayout;
import com.jalnelix.campus.order.view.list.OrderListItemOperationLayout;
import com.jalnelix.campus.order.view.list.OrderListItemPriceSubtotalLayout;
import com.jalnelix.campus.order.view.list.OrderListItemPriceTotalDisLayout;
import com.jalnelix.campus.order.view.list.OrderListItemPriceTotalNoDisLayout;
import com.jalnelix.campus.order.view.list.OrderListItemProductSkuLayout;
import com.jalnelix.campus.order.view.list.OrderListItemProductSummaryLayout;
import com.jalnelix.campus.order.view.list.OrderListItemRealPayLayout;

public class OrderDetailItemView extends LinearLayout {
    private Context context;

    private OrderDetaiItemOrderStatusLayout statusLayout;
    private OrderItemBuyerInfoLayout buyerInfoLayout;
    private OrderDetailExpressInfoLayout expressLayout;
    private OrderItemTypeTagBar typeTagBar;
    private OrderListItemProductSkuLayout skuLayout;
    private OrderListItemProductSummaryLayout summaryLayout;
    private OrderListItemPriceSubtotalLayout subtotalLayout;
    private OrderListItemPriceTotalNoDisLayout totalNoDisLayout;

    private OrderListItemPriceTotalDisLayout totalDisLayout; // 订单总额
    private OrderListItemDistributeEarningLayout earningLayout; // 分销商赚
    private OrderListItemRealPayLayout realPayLayout;
    private OrderListItemOperationLayout operationLayout;
    private OrderDetailItemCreateInfoLayout createInfoLayout;

    /**
     * Only dividers that must disappear with their section are kept in fields. The status, buyer,
     * type-tag and operation dividers are added without a reference and stay visible whenever this
     * view is.
     */
    private View expressDivider;
    private View subtotalDivider;
    private View totalNoDisDivider;
    private View totalDisDivider;
    private View earningDivider;
    private View realPayDivider;

    /**
     * Sections use white by default; grayColor, an off-white, backs the subtotal and
     * distribution-total rows.
     */
    private int whiteColor = Color.parseColor("#FFFFFFFF");
    private int grayColor = Color.parseColor("#fffbfbfb");

    /**
     * All sections exist from construction on, so a newly created view shows every section with
     * empty content until bind is called.
     */
    public OrderDetailItemView(Context context) {
        super(context);
        this.context = context;
        buildLayout(context);
    }

    /**
     * Each section is bound only when it is shown, so hidden sections keep whatever they held
     * before. A section and its stored divider always change visibility together.
     */
    public void bind(OrderDetail detail) {

        // step 1. status
        if (shouldShowStatus(detail)) {
            statusLayout.bindOrderStatus(detail);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
        }

        // step 2. buyer
        if(shouldShowBuyer(detail)){
            buyerInfoLayout.bind(detail);
            buyerInfoLayout.setVisibility(View.VISIBLE);
        }else{
            buyerInfoLayout.setVisibility(View.GONE);
        }

        // step 3. express
        if (shouldShowExpress(detail)) {
            // bindExpress re-inflates the express content each time, so rebinding with a different
            // order leaves no stale text.
            expressLayout.bindExpress(detail);
            expressLayout.setVisibility(View.VISIBLE);
            expressDivider.setVisibility(View.VISIBLE);
        } else {
            expressLayout.setVisibility(View.GONE);
            expressDivider.setVisibility(View.GONE);
        }

        // step 4. type-tag-bar
        if (shouldShowTypeTag(detail)) {
            // The tag bar clears and rebuilds its tags on each bind, so repeated binds on this
            // reused view do not stack tags.
            typeTagBar.bind(detail);
            typeTagBar.setVisibility(View.VISIBLE);
        } else {
            typeTagBar.setVisibility(View.GONE);
        }

        // step 5. sku
        if (isDistribution(detail)) {
            skuLayout.setDetail(detail);
            skuLayout.setVisibility(View.VISIBLE);
        } else {
            skuLayout.setVisibility(View.GONE);
        }

        // step 6. summary
        if (isNotDistribution(detail)) {
            summaryLayout.setDetail(detail);
            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }

        // step 7. subtotal
        if (shouldShowSubtotal(detail)) {
            subtotalLayout.bind(detail);
            subtotalLayout.setVisibility(View.VISIBLE);
            subtotalDivider.setVisibility(View.VISIBLE);
        } else {
            subtotalLayout.setVisibility(View.GONE);
            subtotalDivider.setVisibility(View.GONE);
        }

        // step 8. total (non-distribution)
        if (shouldShowTotalNoDis(detail)) {
            totalNoDisLayout.setDetail(detail);
            totalNoDisLayout.setVisibility(View.VISIBLE);
            totalNoDisDivider.setVisibility(View.VISIBLE);
        } else {
            totalNoDisLayout.setVisibility(View.GONE);
            totalNoDisDivider.setVisibility(View.GONE);
        }

        // step 9. total
        if (shouldShowTotalDis(detail)) {
            totalDisLayout.setDetail(detail, false);
            totalDisLayout.setVisibility(View.VISIBLE);
            totalDisDivider.setVisibility(View.VISIBLE);
        } else {
            totalDisLayout.setVisibility(View.GONE);
            totalDisDivider.setVisibility(View.GONE);
        }

        // step 10. real-pay
        if (shouldShowRealPay(detail)) {
            realPayLayout .setDetail(detail);
            realPayLayout. setVisibility(View.VISIBLE);
            realPayDivider.setVisibility(View.VISIBLE);
        } else {
            realPayLayout.setVisibility(View.GONE);
            realPayDivider.setVisibility(View.GONE);
        }

        // step 11. earning
        if (shouldShowEarning(detail)) {
            earningLayout.bind(detail);
            earningLayout.setVisibility(View.VISIBLE);
            earningDivider.setVisibility(View.VISIBLE);
        } else {
            earningLayout.setVisibility(View.GONE);
            earningDivider.setVisibility(View.GONE);
        }

        // step 12. operation
        if (shouldShowOperation(detail)) {
            // The operation section is bound with the detail and a fixed second argument of 1 for
            // every order.
            operationLayout.bind(detail, 1);
            operationLayout.setVisibility(View.VISIBLE);
        } else {
            operationLayout.setVisibility(View.GONE);
        }

        // step 13. create-info
        if(shouldShowCreateInfo(detail)){
            createInfoLayout.bind(detail);
            createInfoLayout.setVisibility(View.VISIBLE);
        }else{
            createInfoLayout.setVisibility(View.GONE);
        }

        // Requested after all visibility changes so that the new set of visible sections is
        // measured and laid out again.
        this.requestLayout();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 决定是否显示组件
    ///////////////////////////////////////////////////////////////////////////
    private boolean shouldShowStatus(OrderDetail detail) {
        // The status, buyer, type-tag, operation and create-info predicates return true for every
        // order, so those sections are always bound and shown.
        return true;
    }

    private boolean shouldShowBuyer(OrderDetail detail){
        return true;
    }

    private boolean shouldShowExpress(OrderDetail detail) {
        if (detail.expressType == 0 /* 无物流信息 */) {
            return false;
        } else {
            return true;
        }
    }

    private boolean shouldShowTypeTag(OrderDetail detail) {
        return true;
    }

    private boolean isDistribution(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean isNotDistribution(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    /**
     * Subtotal, non-distribution total and real pay use the same test as isNotDistribution, so
     * they appear and disappear as a group.
     */
    private boolean shouldShowSubtotal(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowTotalNoDis(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    /**
     * Distribution total and earning use the same test as isDistribution and appear only alongside
     * the sku section.
     */
    private boolean shouldShowTotalDis(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowRealPay(OrderDetail detail) {
        return detail.getOrderType() != OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowEarning(OrderDetail detail) {
        return detail.getOrderType() == OrderConstants.OrderType.DISTRIBUTION;
    }

    private boolean shouldShowOperation(OrderDetail detail) {
        return true;
    }

    private boolean shouldShowCreateInfo(OrderDetail detail){
        return true;
    }
    ///////////////////////////////////////////////////////////////////////////
    // 构建布局
    ///////////////////////////////////////////////////////////////////////////

    public void buildLayout(Context context) {
        // Children are appended in exactly the order bind walks them. Every add* call both creates
        // its section field and attaches it, so this must run once before any bind. MATCH_PARENT
        // width with WRAP_CONTENT height lets the stack grow or shrink with however many sections
        // are visible.
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addStatusSection(context, this);
        addBuyerSection(context, this);
        addExpressSection(context, this);
        addTypeTagSection(context, this);
        addSkuSection(context, this);
        addSummarySection(context, this);
        addSubtotalSection(context, this);
        addTotalNoDisSection(context, this);
        addTotalDisSection(context, this);
        addRealPaySection(context, this);
        addEarningSection(context, this);
        addOperationSection(context, this);
        addCreateInfoSection(context, this);
    }

    private void addStatusSection(Context context, LinearLayout container){
        statusLayout = new OrderDetaiItemOrderStatusLayout(context);
        statusLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, statusLayout);

        // A 12dp full-width spacer in a fixed color separates status from buyer; it has no field,
        // so bind cannot hide it.
        ViewDividers.addFullWidthDivider(this.context, this, DensityUtils.dpToPx(context, 12f), Color.parseColor("#fff4f4f4"));
    }

    private void addBuyerSection(Context context, LinearLayout container){
        // false selects the detail variant of the buyer layout, which has no extra vertical
        // margins.
        buyerInfoLayout = new OrderItemBuyerInfoLayout(context, false);
        buyerInfoLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, buyerInfoLayout);

        // The buyer and express spacers use the shared wdc_order_background color resource at the
        // same 12dp height.
        ViewDividers.addFullWidthDivider(this.context, this, DensityUtils.dpToPx(context, 12f), this.context.getResources().getColor(R.color.wdc_order_background));
    }

    private void addExpressSection(Context context, LinearLayout container) {
        expressLayout = new OrderDetailExpressInfoLayout(context);
        expressLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, expressLayout);

        // Stored so that step 3 can hide this spacer together with the express section.
        expressDivider = ViewDividers.addFullWidthDivider(this.context, this, DensityUtils.dpToPx(context, 12f), this.context.getResources().getColor(R.color.wdc_order_background));
    }

    private void addTypeTagSection(Context context, LinearLayout container) {
        typeTagBar = new OrderItemTypeTagBar(context);
        typeTagBar.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, typeTagBar);

        // A default full-width divider with no stored reference separates the tag row from the sku
        // and summary sections that follow.
        ViewDividers.addFullWidthDivider(this.context, this);
    }

    /**
     * Sku and summary get no divider of their own; since exactly one of them is visible, the
     * subtotal or distribution-total section follows it directly.
     */
    private void addSkuSection(Context context, LinearLayout container) {
        skuLayout = new OrderListItemProductSkuLayout(context);
        skuLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, skuLayout);
    }

    private void addSummarySection(Context context, LinearLayout container) {
        summaryLayout = new OrderListItemProductSummaryLayout(context);
        summaryLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, summaryLayout);
    }

    private void addSubtotalSection(Context context, LinearLayout container) {
        subtotalLayout = new OrderListItemPriceSubtotalLayout(context);
        subtotalLayout.setBackgroundColor(grayColor);
        ViewDividers.addViewWithMargins(context, container, subtotalLayout);

        // An inset divider, rather than a full-width one, separates the subtotal from the total
        // row below.
        subtotalDivider = ViewDividers.addInsetDivider(context, this);
    }

    private void addTotalNoDisSection(Context context, LinearLayout container) {
        totalNoDisLayout = new OrderListItemPriceTotalNoDisLayout(context);
        // Unlike the other sections, no background color is set here, so this section keeps
        // whatever background it sets itself.
        ViewDividers.addViewWithMargins(context, container, totalNoDisLayout);

        totalNoDisDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addTotalDisSection(Context context, LinearLayout container) {
        totalDisLayout = new OrderListItemPriceTotalDisLayout(context);
        totalDisLayout.setBackgroundColor(grayColor);
        ViewDividers.addViewWithMargins(context, container, totalDisLayout);

        totalDisDivider = ViewDividers.addFullWidthDivider(context, this);
    }


    private void addRealPaySection(Context context, LinearLayout container) {
        realPayLayout = new OrderListItemRealPayLayout(context);
        realPayLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, realPayLayout);

        realPayDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addEarningSection(Context context, LinearLayout container) {
        earningLayout = new OrderListItemDistributeEarningLayout(context);
        earningLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, earningLayout);

        earningDivider = ViewDividers.addFullWidthDivider(context, this);
    }

    private void addOperationSection(Context context, LinearLayout container) {
        operationLayout = new OrderListItemOperationLayout(context);
        operationLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, operationLayout);
        // The operation row is followed by a permanent 12dp spacer before the creation info, which
        // ends the stack without a divider.
        ViewDividers.addFullWidthDivider(context, this, DensityUtils.dpToPx(context, 12f), this.context.getResources().getColor(R.color.wdc_order_background));
    }

    private void addCreateInfoSection(Context context, LinearLayout container){
        createInfoLayout = new OrderDetailItemCreateInfoLayout(context);
        createInfoLayout.setBackgroundColor(whiteColor);
        ViewDividers.addViewWithMargins(context, container, createInfoLayout);
    }

}
