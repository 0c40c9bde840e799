/*
 * Declares the item.addCate remote call, version 1.0 in the campusserver scope, which takes a
 * category request and answers with a GetCateResponse.
 */
package com.jalnelix.campus.commodity.vap.addcate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.vap.android.Api;

public interface AddCateApi {
    @Api(name = "item.addCate", version = "1.0", scope = "campusserver")
    public void addCate(AddCateRequest request, SafeApiCallback<GetCateResponse> callback);
}
