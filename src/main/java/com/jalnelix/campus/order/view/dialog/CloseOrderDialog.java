/*
 * Asks the seller to confirm closing one order, then sends a close request to the order service.
 * On success it broadcasts the closed order, dismisses itself and records a tracking click. The
 * constructor only builds the window and finds the two buttons; clicks do nothing until bindOrder
 * supplies the order and attaches the listeners, so bindOrder must run before the dialog is shown.
 * The context is cast to Activity for the request callback, so it has to be an Activity.
 */
package com.jalnelix.campus.order.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.vap.api.OrderApi;
import com.jalnelix.campus.order.vap.model.request.ReqCloseOrderBySeller;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

/**
 * Confirmation dialog shown before the seller closes an order.
 */
public class CloseOrderDialog extends Dialog {
    private TextView cancelView;
    private TextView confirmView;
    private Context context;
    private OrderDetail orderDetail;
    /**
     * Selects the tracking key in reportClose: 0 uses listClosedClick, 1 uses detailClosedClick,
     * and any other value records no click.
     */
    private int orderType;

    public CloseOrderDialog(Context context) {
        super(context, R.style.wdc_order_dialog);
        setContentView(R.layout.wdc_order_dialog_close_order);
        this.context = context;
        configureWindow();
        bindViews();
    }

    /**
     * Both click listeners are attached only here, so until this runs neither button responds.
     * Calling it again replaces the listeners and the order used by the request and broadcast.
     */
    public void bindOrder(int orderType, OrderDetail orderDetail) {
        this.orderType = orderType;
        this.orderDetail = orderDetail;
        bindListeners();
    }

    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog spans the full window width, while the height stays as
        // the style gives it.
        attrs.width = -1;
        getWindow().setAttributes(attrs);
        getWindow().setBackgroundDrawableResource(R.color.wdc_order_dialog_trans);
    }

    private void bindViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel_close_order);
        confirmView = (TextView) findViewById(R.id.tv_allow_close_order);
    }

    private void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {                 // close
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send a second close request before a
                // callback answers; both callbacks enable it again.
                confirmView.setClickable(false);
                ReqCloseOrderBySeller request = new ReqCloseOrderBySeller();
                request.orderId = orderDetail.orderId;
                // The callback is built on the context cast to Activity, so a non-Activity context
                // throws ClassCastException at tap time.
                VapManager.getInstance().getService(OrderApi.class).closeOrderBySeller(request, new SafeApiCallback<Boolean>((Activity) context) {
                    @Override
                    public void onSuccess(Boolean success) {
                        Log.e("CloseOrderDialog", "onSuccess");
                        finishClose();
                        confirmView.setClickable(true);
                    }

                    @Override
                    public void onFailure(Status status, VapException exception) {
                        // A description with text is shown as is; a null or empty one falls back
                        // to the fixed message.
                        if (status.getDescription() != null && !status.getDescription().isEmpty()) {
                            Toast.makeText(context, status.getDescription(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "订单关闭失败", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog also closes on failure, so the seller must reopen it to try
                        // again.
                        CloseOrderDialog.this.dismiss();
                        confirmView.setClickable(true);
                    }
                });
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {                  // cancel
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The broadcast goes out before dismiss and tracking runs last, so listeners learn of the
     * close even though the dialog is already gone.
     */
    private void finishClose() {
        broadcastClose();
        dismiss();
        reportClose();
    }

    private void broadcastClose() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers must register for this exact action string and read the order from the
        // orderDetail extra, which requires OrderDetail to be storable in an Intent.
        intent.setAction("intent.action.closeOrder");
        intent.putExtra("orderDetail", orderDetail);
        context.sendBroadcast(intent);
    }

    private void reportClose() {
        if (orderType == 0) {
            UtTracker.trackClick(OrderTrackingKeys.listClosedClick);
        } else if (orderType == 1) {
            UtTracker.trackClick(OrderTrackingKeys.detailClosedClick);
        }
    }
}
