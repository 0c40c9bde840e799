/*
 * One tab of an order state bar, showing a state name with a choose underline and, in its "more"
 * form, an indicator image. The child layout is inflated lazily and only once. Whichever of
 * showNormalItem or showMoreItem runs first while nameText is null decides whether the normal or
 * the more layout is used for the life of the item, and later calls only restyle those views. The
 * constructor picks the layout from the state it is given, unchecked; setState later restyles for
 * another state and checked flag, and getOrderState reports the constructor's state.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;

public class OrderListStateBarItem extends LinearLayout {
    private Context context;
    private TextView nameText;
    private View underline;
    private ImageView moreIndicator;
    /**
     * Holds the state this item was built for, which getOrderState returns.
     */
    private OrderConstants.OrderState orderState;

    public OrderListStateBarItem(Context context, OrderConstants.OrderState orderState) {
        super(context);
        this.context = context;
        this.orderState = orderState;
        applyState(orderState);
    }

    private void applyState(OrderConstants.OrderState orderState) {
        this.orderState = orderState;

        // The six concrete states use the normal layout and MORE uses the more layout, both
        // unchecked; any other value only logs an error, leaving nothing inflated and nameText
        // null.
        switch (orderState) {
            case UNPAY:
            case CLOSE:
            case UNSHIP:
            case SHIPED:
            case REFUND:
            case FINISH:
                showNormalItem(orderState, false);
                break;
            case MORE:
                showMoreItem(orderState, false);
                break;
            default:
                Log.e("OrderStateBarItem", "initView: orderstate 不支持");
                break;
        }
    }

    /**
     * UNPAY, UNSHIP and SHIPED use normal styling. REFUND, FINISH and CLOSE are styled as the "more"
     * tab, unless this item was built with the normal layout; any other state as the "more" tab.
     * The orderState field is left unchanged.
     */
    public void setState(OrderConstants.OrderState orderState, boolean isChecked) {
        switch (orderState) {
            case UNPAY:
            case UNSHIP:
            case SHIPED:
                showNormalItem(orderState, isChecked);
                break;
            case REFUND:
            case FINISH:
            case CLOSE:
                // A bound nameText with a null moreIndicator means the normal layout was inflated,
                // so these states can use it; otherwise control falls through to default.
                if (nameText != null && moreIndicator == null) {
                    showNormalItem(orderState, isChecked);
                    break;
                }
            default:
                showMoreItem(orderState, isChecked);
                break;
        }
    }

    private void showNormalItem(OrderConstants.OrderState orderState, boolean isChecked) {
        // The first call inflates the normal layout and keeps its name text and underline; the
        // null check stops later calls from adding a second copy.
        if (nameText == null) {
            View normalView = LayoutInflater.from(this.context).inflate(R.layout.wdc_order_statebar_item_normal, null);
            nameText = (TextView) normalView.findViewById(R.id.tv_statebar_state_name);
            underline = normalView.findViewById(R.id.statebar_choose_underline);
            addView(normalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Unchecked gives dark text with the underline hidden; checked gives red text with the
        // underline shown. Either way the name is looked up in orderStateNames by the state's
        // orderStateIndex.
        if (!isChecked) {
            nameText.setTextColor(context.getResources().getColor(R.color.wdc_order_dark));
            nameText.setText(OrderConstants.orderStateNames.get(orderState.orderStateIndex));
            underline.setVisibility(View.GONE);
        } else {
            nameText.setTextColor(Color.parseColor("#ffFF5454"));
            nameText.setText(OrderConstants.orderStateNames.get(orderState.orderStateIndex));
            underline.setVisibility(View.VISIBLE);
        }
    }

    private void showMoreItem(OrderConstants.OrderState orderState, boolean isChecked) {
        // Same lazy inflation as showNormalItem, but from the more layout, which also holds the
        // indicator image.
        if (nameText == null) {
            View moreView = LayoutInflater.from(context).inflate(R.layout.wdc_order_statebar_item_more, null);
            nameText = (TextView) moreView.findViewById(R.id.tv_statebar_state_name);
            moreIndicator = (ImageView) moreView.findViewById(R.id.img_statebar_more_indicator);
            underline = moreView.findViewById(R.id.statebar_choose_underline);
            addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (!isChecked) {
            nameText.setTextColor(context.getResources().getColor(R.color.wdc_order_dark));
            // Unchecked, the tab reads as MORE's name whatever state is passed, with the unchosen
            // indicator.
            nameText.setText(OrderConstants.orderStateNames.get(OrderConstants.OrderState.MORE.orderStateIndex));
            moreIndicator.setImageResource(R.drawable.wdc_order_indicator_statebar_more_unchoose);
            underline.setVisibility(View.GONE);
        } else {
            nameText.setTextColor(Color.parseColor("#ffFF5454"));
            // Checked, it shows the passed state's name; for example, setState(FINISH, true) on a
            // more-style item shows FINISH's name.
            nameText.setText(OrderConstants.orderStateNames.get(orderState.orderStateIndex));
            moreIndicator.setImageResource(R.drawable.wdc_order_indicator_statebar_more_choose);
            // For MORE itself the underline visibility is not touched, so it keeps whatever an
            // earlier call set; for any other state it is shown.
            if (OrderConstants.OrderState.MORE != orderState) underline.setVisibility(View.VISIBLE);
        }
    }

    public OrderConstants.OrderState getOrderState() {
        return orderState;
    }
}
