/*
 * Sends an add-category request through the VapManager service for AddCateApi and relays the
 * outcome to the caller's callback. Success passes the response through, while failure passes only
 * the status and drops the exception. A null callback is allowed and simply discards the result.
 */
package com.jalnelix.campus.commodity.vap.addcate;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

public class AddCateTask extends CommodityVapBase<AddCateRequest, GetCateResponse> {

    public AddCateTask(Context context) {
        super(context);
    }

    public void submit(AddCateRequest request, final Callback<GetCateResponse> callback) {
        // The context is cast to Activity for SafeApiCallback, so this task must be built with an
        // Activity context or the cast throws.
        VapManager.getInstance().getService(AddCateApi.class).addCate(request, new SafeApiCallback<GetCateResponse>((Activity) context) {
            @Override
            public void onSuccess(GetCateResponse result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Status status, VapException exception) {
                if (callback != null) {
                    callback.onFailure(status);
                }
            }
        });
    }
}
