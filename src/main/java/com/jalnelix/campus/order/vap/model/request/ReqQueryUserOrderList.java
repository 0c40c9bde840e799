/*
 * Filters and paging for OrderApi.queryUserOrderList; every field, page and pageSize included, is
 * a String, so numbers go as text.
 */
package com.jalnelix.campus.order.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 请求订单列表
 */
public class ReqQueryUserOrderList extends BaseRequest {
    public String orderId;//搜索指定订单
    public String orderType;//订单类型
    public String orderStatus;//订单状态
    public String orderCreateTimeStart;//下单开始时间
    public String orderCreateTimeEnd;//下单结束时间
    public String page;//请求第N页
    public String pageSize;//每页多少条


}
