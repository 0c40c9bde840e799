/*
 * Sends a DeleteItemRequest through the DeleteItemApi proxy from VapManager and relays the reply
 * to the caller's Callback. onSuccess receives the Boolean as given; onFailure receives only the
 * Status, as the VapException is not passed on.
 */
package com.jalnelix.campus.commodity.vap.deleteitem;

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
 * 功能描述:删除商品Service
 * <p/>
 * ===================================
 */
public class DeleteItemService extends CommodityVapBase<DeleteItemRequest, Boolean> {

    public DeleteItemService(Context context) {
        super(context);
    }

    public void deleteItem(DeleteItemRequest param, final Callback<Boolean> callback) {
        // The service must be built with an Activity, since context is cast to one here; a null
        // callback leaves the reply unused.
        VapManager.getInstance().getService(DeleteItemApi.class).deleteItem(param, new SafeApiCallback<Boolean>((Activity) context) {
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
