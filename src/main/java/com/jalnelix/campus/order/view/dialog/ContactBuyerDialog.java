/*
 * Shows a buyer's phone number and, when the seller taps call, requests the CALL_PHONE permission
 * and dials the number once it is granted. Everything is wired in the constructor, so the dialog
 * is ready as soon as it is built. The type argument picks list or detail tracking keys for two
 * events: a tap on the call button, recorded on every tap, and a granted call, recorded only after
 * the permission comes through. The context is cast to Activity, so passing any other context
 * fails at construction.
 */
package com.jalnelix.campus.order.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.koudai.compat.permission.PermissionListener;
import com.koudai.compat.permission.PermissionRequest;
import com.koudai.lib.util.ToastUtil;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;

import java.util.List;

/**
 * Dialog that lets the seller call the buyer's phone number.
 */
public class ContactBuyerDialog extends Dialog {                          // phone dialog
    private TextView cancelButton;
    private TextView callButton;
    private TextView contentView;
    private Context context;
    private String phone;
    /**
     * 1 selects the detail tracking keys and 0 the list keys in both report methods; any other
     * value records nothing.
     */
    private int type;
    private Activity activity;

    public ContactBuyerDialog(Context context, String phone, int type) {
        super(context, R.style.wdc_order_dialog);
        setContentView(R.layout.wdc_order_dialog_contact_buyer);
        this.context = context;
        this.phone = phone;
        this.type = type;
        // The cast runs in the constructor, so a non-Activity context throws ClassCastException
        // before the dialog can be shown.
        activity = (Activity) this.context;
        configureWindow();
        bindViews();
        setContent();
        bindListeners();
    }

    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = -1;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.color.wdc_order_dialog_trans);
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.tv_dialog_contact_buyer_content);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_call);
        callButton = (TextView) findViewById(R.id.tv_allow_call);
    }

    private void setContent() {
        contentView.setText(phone);
    }

    private void bindListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {            // call
            @Override
            public void onClick(View v) {
                if (activity instanceof Activity) {
                    // The permission request answers asynchronously: dialing and the success click
                    // happen in onGranted, while a denial only shows a toast and leaves the dialog
                    // open so the seller can tap again.
                    PermissionRequest.with(activity).permission(Manifest.permission.CALL_PHONE).listener(new PermissionListener() {
                        @Override
                        public void onGranted(List<String> granted) {
                            dialPhone();
                            reportCallSuccess();
                        }

                        @Override
                        public void onDenied(List<String> denied) {
                            ToastUtil.show(activity, activity.getString(R.string.wdc_order_dialog_deny_permission), Toast.LENGTH_SHORT);
                        }
                    }).request();
                }
                // Runs on every tap, before any permission answer arrives, so the tap is counted
                // whatever the outcome.
                reportCallTap();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void reportCallSuccess() {                                           // called
        if (type == 1) {
            UtTracker.trackClick(OrderTrackingKeys.detailCalledClick);
        } else if (type == 0) {
            UtTracker.trackClick(OrderTrackingKeys.listCalledClick);
        }
    }

    private void reportCallTap() {
        if (type == 1) {
            UtTracker.trackClick(OrderTrackingKeys.detailCallClick);
        } else if (type == 0) {
            UtTracker.trackClick(OrderTrackingKeys.listCallClick);
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which is why CALL_PHONE
     * is requested first. If no activity handles the intent, the exception is only printed.
     */
    private void dialPhone() {
        // For example, a phone of 12345 becomes the URI tel:12345.
        String phoneNumber = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Runs whether or not startActivity succeeded, so the dialog closes in both cases.
        dismiss();
    }
}
