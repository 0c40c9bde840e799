/*
 * Draws a horizontal row of order-type tags, each an inflated label plus icon. bind reads the
 * order type from OrderDetail, clears any tags from a previous bind, and adds one or two tags
 * through addTypeTag. addTypeTag wraps the view from createTypeTagView in wrap-content params with
 * 9dp vertical margins.
 */
package com.jalnelix.campus.order.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderItemTypeTagBar extends LinearLayout{

    private Context context;

    public OrderItemTypeTagBar(Context context) {
        super(context);
        this.context = context;
        initOrientation();
    }

    public void bind(OrderDetail detail){
        OrderConstants.OrderType type = detail.getOrderType();
        // Clearing first keeps tags from a previous order from piling up when the same bar is
        // rebound.
        if(getChildCount() > 0){
            removeAllViews();
            initOrientation();
        }
        switch (type){
            case SELF:
                addTypeTag(OrderConstants.OrderType.SELF);
                break;
            // Cash-on-delivery orders get two tags, the self-run tag first and then the cash tag.
            // A type with no case here adds nothing and leaves the bar empty.
            case CASH_ON_DELIVERY:
                addTypeTag(OrderConstants.OrderType.SELF);
                addTypeTag(OrderConstants.OrderType.CASH_ON_DELIVERY);
                break;
            case DISTRIBUTION:
                addTypeTag(OrderConstants.OrderType.DISTRIBUTION);
                break;
        }
    }

    private void initOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void addTypeTag(OrderConstants.OrderType type) {
        View itemView = createTypeTagView(type);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 9dp margins are converted to pixels for the current screen density each time a tag
        // is added.
        params.topMargin = DensityUtils.dpToPx(context, 9f);
        params.bottomMargin = DensityUtils.dpToPx(context, 9f);
        this.addView(itemView, params);
    }

    private View createTypeTagView(OrderConstants.OrderType type) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.wdc_order_orderlist_item_typetag, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_orderlist_item_type_tag_name);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_orderlist_item_type_tag);

        // Text and icon are set together per type; a type without a case keeps whatever the
        // inflated layout defines.
        switch (type) {
            case SELF:
                textView.setText("微店自营");
                imageView.setImageResource(R.drawable.wdc_order_orderlist_item_tag_self);
                break;
            case DISTRIBUTION:
                textView.setText("分销商品");
                imageView.setImageResource(R.drawable.wdc_order_orderlist_item_tag_distribute);
                break;
            case CASH_ON_DELIVERY:
                textView.setText("货到付款");
                imageView.setImageResource(R.drawable.wdc_order_orderlist_item_tag_cash);
                break;
        }
        return rootView;
    }
}
