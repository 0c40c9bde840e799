/*
 * A single tab for a customer type: it maps the type key to a Chinese title, inflates its layout
 * once, and switches the text colour and underline visibility when setChosen is called. The
 * constructor runs the first update, so every item starts unselected with its title already set.
 */
package com.jalnelix.campus.customer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.customer.R;

/**
 * 顾客类型显示条
 */

public class CustomerTypeBarItem extends LinearLayout {

    private Context context;
    private String customerType;
    private View underlineView;
    private TextView titleView;

    public CustomerTypeBarItem(Context context, String customerType) {
        super(context);
        this.context = context;
        this.customerType = customerType;
        applyType(this.customerType);
    }

    private void applyType(String customerType) {
        updateSelection(customerType, false);
    }

    /**
     * Inflation happens only on the first call, while titleView is still null; later calls only
     * restyle, so the title text never changes after construction.
     */
    private void updateSelection(String customerType, boolean chosen) {
        if (titleView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemRootView = layoutInflater.inflate(R.layout.wdc_customer_view_customer_type_item, null);
            titleView = (TextView) itemRootView.findViewById(R.id.tv_customer_type_name);
            titleView.setText(getTitleForType(customerType));
            underlineView = itemRootView.findViewById(R.id.view_customer_type_underline);
            // -1 is MATCH_PARENT for both width and height.
            addView(itemRootView, new LinearLayout.LayoutParams(-1, -1));
        }
        if (!chosen) {
            titleView.setTextColor(context.getResources().getColor(R.color.wdc_customer_type_unchoose));
            underlineView.setVisibility(View.GONE);
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.wdc_customer_type_choose));
            underlineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keys other than the three handled fall back to the all-customers title; a null key throws
     * from the string switch, so callers must pass one.
     */
    private String getTitleForType(String type) {
        String title;
        switch (type) {
            case "all":
                title = "全部顾客";
                break;
            case "new_custom":
                title = "7日新客";
                break;
            case "silent_custom":
                title = "沉默顾客";
                break;
            default:
                title = "全部顾客";
                break;
        }
        return title;
    }

    public String getCustomerType() {
        return customerType;
    }

    /**
     * Restyles in place using the type given at construction.
     */
    public void setChosen(boolean chosen) {
        updateSelection(customerType, chosen);
    }
}
