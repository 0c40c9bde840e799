/*
 * Assigns the groups in SetCateRequest.cateIds to the items in itemIds: setCates calls SetCateApi
 * via VapManager and passes the Boolean answer, or the failure Status, to the Callback.
 */
package com.jalnelix.campus.commodity.vap.setcate;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

public class SetCateTask extends CommodityVapBase<SetCateRequest, Boolean> {

    public SetCateTask(Context context) {
        super(context);
    }

    public void setCates(SetCateRequest request, final Callback<Boolean> callback) {
        // The Activity cast requires an Activity context, otherwise ClassCastException.
        VapManager.getInstance().getService(SetCateApi.class)
                .setCateForItemList(request, new SafeApiCallback<Boolean>((Activity) context) {
                    @Override
                    public void onSuccess(Boolean response) {
                        // Whatever Boolean arrives, false included, is forwarded through
                        // onSuccess, so the caller must inspect the value.
                        if (callback != null) {
                            callback.onSuccess(response);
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
