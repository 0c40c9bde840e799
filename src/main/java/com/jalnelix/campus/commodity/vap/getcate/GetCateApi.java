package com.jalnelix.campus.commodity.vap.getcate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

import java.util.List;

/**
 * 获取商品分组列表
 */
public interface GetCateApi {

    /**
     * @param request 获取分组信息请求对象
     */
    @Api(name = "item.getCatesByShop", version = "1.0", scope = "campusserver")
    void getCatesByShop(GetCateRequest request, SafeApiCallback<List<GetCateResponse>> callback);

}
