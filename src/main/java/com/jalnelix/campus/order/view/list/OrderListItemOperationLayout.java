/*
 * Wraps an OrderListItemOperationBar and turns its button callbacks into actions. Contact-buyer,
 * ship and close each open a dialog, and express opens the order's express url through UrlRouter.
 * Every action also records a click event whose key depends on listType. bind replaces the bar
 * with a new one, binds it, and stores the list type that the callbacks read when a button is
 * tapped.
 */
package com.jalnelix.campus.order.view.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.order.view.dialog.CloseOrderDialog;
import com.jalnelix.campus.order.view.dialog.ContactBuyerDialog;
import com.jalnelix.campus.order.view.dialog.EditExpressDialog;

public class OrderListItemOperationLayout extends LinearLayout {

    private Context context;
    /**
     * 0 selects list-page tracking keys and 1 detail-page keys. Any other value records no event
     * for close, contact or ship.
     */
    private int listType;

    OrderListItemOperationBar operationBar;

    public OrderListItemOperationLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public void bind(OrderDetail detail, int type) {
        // After construction this is true, so every bind discards the old bar and builds a fresh
        // one, which keeps buttons from piling up.
        if (getChildCount() > 0) {
            removeAllViews();
            initLayout();
        }
        operationBar.bind(detail);
        // Set after the bar is bound; that order works because the callbacks read listType only
        // when a button is tapped.
        this.listType = type;
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.wdc_order_bg_primary_white));
        operationBar = new OrderListItemOperationBar(context, new OrderListItemOperationBar.OperationListener() {
            @Override
            public void onContactBuyer(OrderDetail detail) {
                // The dialog needs a phone number. With an empty buyerTele no dialog opens, but
                // the click is still tracked.
                if(detail!=null && !TextUtils.isEmpty(detail.buyerTele)) {
                    ContactBuyerDialog contactBuyerDialog = new ContactBuyerDialog(context, detail.buyerTele, listType);
                    contactBuyerDialog.show();
                }
                trackContactBuyerEvent();
            }

            @Override
            public void onShip(OrderDetail detail) {
                // Ship and close both need a non-empty orderId before their dialog is built, and
                // both pass listType on to it.
                if(detail!=null && !TextUtils.isEmpty(detail.orderId)) {
                    EditExpressDialog dialog = new EditExpressDialog(context);
                    dialog.setOrder(detail, listType);
                    dialog.show();
                }
                trackShipEvent();
            }

            @Override
            public void onCloseOrder(OrderDetail detail) {
                if(detail!=null && !TextUtils.isEmpty(detail.orderId)) {
                    CloseOrderDialog dialog = new CloseOrderDialog(context);
                    dialog.bindOrder(listType, detail);
                    dialog.show();
                }
                trackCloseOrderEvent();
            }

            @Override
            public void onViewExpress(OrderDetail detail) {
                if(detail!=null && !TextUtils.isEmpty(detail.expressUrl)){
                    UrlRouter.open(context, detail.expressUrl);
                }
                // The express click always records the list-page key, whatever listType holds.
                UtTracker.trackClick(OrderTrackingKeys.listLogisticsClick);
            }
        });
        // The bar wraps its content with 12 (through dip2px) on each side. RIGHT gravity
        // right-aligns it within this vertical layout.
        LayoutParams operationBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        operationBarParams.leftMargin = DensityUtils.dip2px(context, 12.0F);
        operationBarParams.rightMargin = DensityUtils.dip2px(context, 12.0F);
        operationBarParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(operationBar, operationBarParams);
    }

    private void trackCloseOrderEvent() {
        // Example: listType 1 records detailCloseClick, 0 records listCloseClick, and 2 records
        // nothing.
        if(listType == 1){
            UtTracker.trackClick(OrderTrackingKeys.detailCloseClick);
        }else if(listType == 0){
            UtTracker.trackClick(OrderTrackingKeys.listCloseClick);
        }
    }

    private void trackContactBuyerEvent() {
        if(listType == 1){
            UtTracker.trackClick(OrderTrackingKeys.detailCallClick);
        }else if(listType == 0){
            UtTracker.trackClick(OrderTrackingKeys.listCallClick);
        }
    }

    private void trackShipEvent() {
        if(listType == 1){
            UtTracker.trackClick(OrderTrackingKeys.detailDeliverClick);
        }else if(listType == 0){
            UtTracker.trackClick(OrderTrackingKeys.listDeliverClick);
        }
    }

}
