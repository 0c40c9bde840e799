/*
 * Sends a ChangeItemStatusRequest through the ChangeItemStatusApi proxy from VapManager and relays
 * the outcome to the caller's Callback. On success the Boolean is passed through; on failure only
 * the Status is forwarded and the VapException is dropped.
 */
package com.jalnelix.campus.commodity.vap.changeitemstatus;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

/**
 * ===================================
 * <p/>
 * 功能描述:改变商品状态Service
 * <p/>
 * ===================================
 */
public class ChangeItemStatusService extends CommodityVapBase<ChangeItemStatusRequest, Boolean> {

    public ChangeItemStatusService(Context context) {
        super(context);
    }

    public void changeItemStatus(ChangeItemStatusRequest param, final Callback<Boolean> callback) {
        // context must be an Activity, or this cast throws ClassCastException; with a null
        // callback the result is discarded.
        VapManager.getInstance().getService(ChangeItemStatusApi.class).changeItemStatus(param, new SafeApiCallback<Boolean>((Activity) context) {
            @Override
            public void onSuccess(Boolean success) {
                if (callback != null) {
                    callback.onSuccess(success);
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                if (callback != null) {
                    callback.onFailure(status);
                }
            }
        });
    }


}
