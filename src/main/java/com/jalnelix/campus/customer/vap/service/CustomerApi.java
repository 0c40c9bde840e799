package com.jalnelix.campus.customer.vap.service;

import com.jalnelix.campus.customer.vap.model.request.ReqQueryCustomDetail;
import com.jalnelix.campus.customer.vap.model.request.ReqQueryCustomList;
import com.jalnelix.campus.customer.vap.model.response.CustomerDetail;
import com.jalnelix.campus.customer.vap.model.response.ListCustomerInfo;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

import java.util.List;

/**
 * 顾客相关VAP接口
 */
public interface CustomerApi {
    /**
     * 获取顾客列表
     *
     * @param req      存放请求参数的实体类
     * @param callback 回调
     */
    @Api(name = "custom.queryCustomList", scope = "campusserver", version = "1.0")
    void queryCustomList(ReqQueryCustomList req,
                         SafeApiCallback<List<ListCustomerInfo>> callback);

    /**
     * 获取顾客详情
     *
     * @param req      存放请求参数的实体类
     * @param callback 回调
     */
    @Api(name = "custom.queryCustomDetail", scope = "campusserver", version = "1.0")
    void queryCustomDetail(ReqQueryCustomDetail req,
                           SafeApiCallback<CustomerDetail> callback);
}
