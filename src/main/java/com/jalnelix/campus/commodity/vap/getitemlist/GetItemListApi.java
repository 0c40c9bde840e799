/*
 * Declares the item.getItemList call used by GetItemListTask; the paged product list arrives
 * asynchronously through the SafeApiCallback.
 */
package com.jalnelix.campus.commodity.vap.getitemlist;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

import java.util.List;

public interface GetItemListApi {

    /**
     * @param request 获取商品列表请求对象
     */
    @Api(name = "item.getItemList", version = "1.0", scope = "campusserver")
    void getItemList(GetItemListRequest request, SafeApiCallback<List<GetItemListResponse>> callback);

}
