/*
 * Fetches one page of products: fetchItemList sends the GetItemListRequest through the
 * GetItemListApi service from VapManager and hands the resulting list, or only the failure Status,
 * to the caller's Callback.
 */
package com.jalnelix.campus.commodity.vap.getitemlist;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.util.List;

public class GetItemListTask extends CommodityVapBase<GetItemListRequest, List<GetItemListResponse>> {

    public GetItemListTask(Context context) {
        super(context);
    }

    public void fetchItemList(GetItemListRequest request, final Callback<List<GetItemListResponse>> callback) {
        // The cast of context to Activity means this task works only when constructed with an
        // Activity; any other Context throws ClassCastException here.
        VapManager.getInstance().getService(GetItemListApi.class)
                .getItemList(request, new SafeApiCallback<List<GetItemListResponse>>((Activity) context) {
                    @Override
                    public void onSuccess(List<GetItemListResponse> responses) {
                        if (callback != null) {
                            callback.onSuccess(responses);
                        }

                    }

                    // Failure reaches the caller as the Status alone; the exception detail goes no
                    // further.
                    @Override
                    public void onFailure(Status status, VapException exception) {
                        if (callback != null) {
                            callback.onFailure(status);
                        }
                    }
                });
    }
}
