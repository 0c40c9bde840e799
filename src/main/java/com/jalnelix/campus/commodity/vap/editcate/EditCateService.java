/*
 * Passes an EditCateRequest to the EditCateApi proxy from VapManager and relays the reply to the
 * caller's Callback. A Boolean result goes to onSuccess unchanged; a failure forwards only its
 * Status, leaving the VapException behind.
 */
package com.jalnelix.campus.commodity.vap.editcate;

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
 * 功能描述:编辑商品类别Service
 * <p/>
 * ===================================
 */
public class EditCateService extends CommodityVapBase<EditCateRequest, Boolean> {

    public EditCateService(Context context) {
        super(context);
    }

    public void editCate(EditCateRequest param, final Callback<Boolean> callback) {
        // context is cast to Activity, so the service needs an Activity-based Context; without a
        // callback the reply is discarded.
        VapManager.getInstance().getService(EditCateApi.class).editCate(param, new SafeApiCallback<Boolean>((Activity) context) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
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
