/*
 * Renders a horizontal row of order action buttons and forwards each tap to an OperationListener
 * supplied at construction. bind appends a contact-buyer button for every order. It then appends
 * close, ship and express buttons, each only when its OrderDetail flag is set, in that
 * left-to-right order. All buttons come from one inflated button layout and share the margins set
 * in addButton.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;

public class OrderListItemOperationBar extends LinearLayout {

    private Context context;
    /**
     * May be null. Every click handler checks it at tap time, so with a null listener the buttons
     * do nothing.
     */
    private OperationListener listener;

    public OrderListItemOperationBar(Context context, OperationListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Only appends buttons and never removes any, so a bar is meant to be bound once;
     * OrderListItemOperationLayout builds a new bar before each bind. Example: orderCanShip true
     * with the other two flags false yields two buttons, contact buyer then ship.
     */
    public void bind(final OrderDetail detail) {
        addContactBuyerButton(detail);
        addCloseOrderButton(detail);
        addShipButton(detail);
        addExpressButton(detail);
    }

    private void addExpressButton(final OrderDetail detail) {
        // The express button is appended last, so it sits rightmost when shown.
        if (detail.displayExpress) {
            TextView expressButton = createButton(context, "物流详情");
            expressButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onViewExpress(detail);
                    }
                }
            });
            addButton(expressButton);
        }
    }

    private void addCloseOrderButton(final OrderDetail detail) {
        // Each handler captures the detail given to this bind call and passes it back through the
        // listener.
        if(detail.orderCanClose) {
            TextView closeOrderButton = createButton(context, "关闭订单");
            closeOrderButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onCloseOrder(detail);
                    }
                }
            });
            addButton(closeOrderButton);
        }
    }


    private void addShipButton(final OrderDetail detail) {
        if(detail.orderCanShip) {
            TextView contactButton = createButton(context, "发货");
            contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShip(detail);
                    }
                }
            });
            addButton(contactButton);
        }
    }

    private void addContactBuyerButton(final OrderDetail detail) {
        // Added with no flag check, so the bar always holds at least this button after bind.
        TextView contactButton = createButton(context, "联系买家");
        contactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactBuyer(detail);
                }
            }
        });
        addButton(contactButton);
    }

    private void addButton(TextView button) {
        // Every button gets 12 through DensityUtils.dip2px as its top, bottom and left margin, and
        // is vertically centred. The left margin spaces consecutive buttons apart.
        LayoutParams contactButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contactButtonParams.topMargin = DensityUtils.dip2px(context, 12.0F);
        contactButtonParams.bottomMargin = DensityUtils.dip2px(context, 12.0F);
        contactButtonParams.gravity = Gravity.CENTER_VERTICAL;
        contactButtonParams.leftMargin = DensityUtils.dip2px(context, 12.0F);
        addView(button, contactButtonParams);
    }


    public TextView createButton(Context context, String text) {
        // Inflating with this as parent but attachToRoot false lets the XML layout attributes
        // resolve without adding the view. addButton then attaches it with its own params.
        TextView contactButton = (TextView) LayoutInflater.from(this.context).inflate(R.layout.wdc_order_orderlist_item_operation_btn, this, false);
        contactButton.setText(text);
        return contactButton;
    }

    /**
     * One callback per button kind, each receiving the order the bar was bound with.
     */
    public interface OperationListener {

        void onContactBuyer(OrderDetail detail);

        void onShip(OrderDetail detail);

        void onCloseOrder(OrderDetail detail);

        void onViewExpress(OrderDetail detail);
    }
}
