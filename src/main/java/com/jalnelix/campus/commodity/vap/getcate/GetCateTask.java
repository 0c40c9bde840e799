/*
 * Fetches the shop's product groups: fetchCates gets the GetCateApi service from VapManager and
 * relays the asynchronous outcome to the caller's Callback, passing the list on success and only
 * the Status on failure.
 */
package com.jalnelix.campus.commodity.vap.getcate;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.util.List;

public class GetCateTask extends CommodityVapBase<GetCateRequest, List<GetCateResponse>> {

    public GetCateTask(Context context) {
        super(context);
    }

    public void fetchCates(GetCateRequest request, final Callback<List<GetCateResponse>> callback) {
        // The context is cast to Activity for SafeApiCallback, so a task built with any other
        // Context throws ClassCastException when this runs.
        VapManager.getInstance().getService(GetCateApi.class)
                .getCatesByShop(request, new SafeApiCallback<List<GetCateResponse>>((Activity) context) {
                    @Override
                    public void onSuccess(List<GetCateResponse> responses) {
                        if (callback != null) {
                            callback.onSuccess(responses);
                        }

                    }

                    // The VapException is dropped here, and a null callback discards either
                    // outcome.
                    @Override
                    public void onFailure(Status status, VapException exception) {
                        if (callback != null) {
                            callback.onFailure(status);
                        }
                    }
                });
    }
}
