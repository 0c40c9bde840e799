/*
 * Declares item.sortCate, which SortCateTask calls with the reordered group list; the answer
 * arrives as a Boolean.
 */
package com.jalnelix.campus.commodity.vap.sortcate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

public interface SortCateApi {

    /**
     * 商品分组排序
     *
     * @param request 分组排序请求对象
     */
    @Api(name = "item.sortCate", version = "1.0", scope = "campusserver")
    void sortCate(SortCateRequest request, SafeApiCallback<Boolean> callback);

}
