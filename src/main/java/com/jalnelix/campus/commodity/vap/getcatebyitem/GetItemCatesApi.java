/*
 * Declares the item.getItemCates call, which GetCateByItemTask obtains from VapManager; results
 * arrive through the SafeApiCallback as a list of GetCateResponse groups.
 */
package com.jalnelix.campus.commodity.vap.getcatebyitem;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.vap.android.Api;

import java.util.List;

public interface GetItemCatesApi {

    /**
     * @param request 获取分组信息请求对象
     */
    @Api(name = "item.getItemCates", version = "1.0", scope = "campusserver")
    void getItemCates(GetCateByItemRequest request, SafeApiCallback<List<GetCateResponse>> callback);

}
