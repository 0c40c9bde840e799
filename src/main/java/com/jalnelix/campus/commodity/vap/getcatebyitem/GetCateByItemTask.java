/*
 * Loads the groups a single item belongs to, reusing GetCateResponse as the element type:
 * fetchCatesByItem calls GetItemCatesApi through VapManager and forwards the result list or the
 * failure Status to the given Callback.
 */
package com.jalnelix.campus.commodity.vap.getcatebyitem;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.util.List;

public class GetCateByItemTask extends CommodityVapBase<GetCateByItemRequest, List<GetCateResponse>> {

    public GetCateByItemTask(Context context) {
        super(context);
    }

    public void fetchCatesByItem(GetCateByItemRequest request, final Callback<List<GetCateResponse>> callback) {
        // Casting context to Activity requires the task to have been created with an Activity;
        // otherwise this statement throws ClassCastException before getItemCates is called.
        VapManager.getInstance().getService(GetItemCatesApi.class)
                .getItemCates(request, new SafeApiCallback<List<GetCateResponse>>((Activity) context) {
                    @Override
                    public void onSuccess(List<GetCateResponse> responses) {
                        // A null callback silently ignores the response, so callers that need the
                        // groups must pass one.
                        if (callback != null) {
                            callback.onSuccess(responses);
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
