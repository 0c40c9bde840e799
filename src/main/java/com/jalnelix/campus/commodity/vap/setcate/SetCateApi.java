/*
 * Declares item.setCateForItemList, used by SetCateTask to assign groups to items; the answer
 * arrives as a Boolean.
 */
package com.jalnelix.campus.commodity.vap.setcate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

public interface SetCateApi {

    /**
     * @param request 设置商品分组请求对象
     */
    @Api(name = "item.setCateForItemList", version = "1.0", scope = "campusserver")
    void setCateForItemList(SetCateRequest request, SafeApiCallback<Boolean> callback);

}
