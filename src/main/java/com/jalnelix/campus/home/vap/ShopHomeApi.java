package com.jalnelix.campus.home.vap;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.home.vap.model.GetShopHomeInfoResponse;
import com.jalnelix.campus.home.vap.model.SetShopStatusReq;
import com.jalnelix.vap.android.Api;

/**
 * 首页店铺API
 */
public interface ShopHomeApi {
    /** The home info call takes no fields. */
    Object SHOP_HOME_INFO = new Object();

    @Api(name = "shop.getShopHomeInfo", version = "1.0", scope = "campusserver")
    void getShopHomeInfo(Object object, SafeApiCallback<GetShopHomeInfoResponse> callback);

    /** status 0 opens the shop, 1 closes it; false means the server refused. */
    @Api(name = "shop.setShopStatus", version = "1.0", scope = "campusserver")
    void setShopStatus(SetShopStatusReq request, SafeApiCallback<Boolean> callback);
}
