/*
 * Sent to OrderApi.queryOrderDetail; orderId is its only field.
 */
package com.jalnelix.campus.order.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 请求订单详情
 */
public class ReqOrderDetail extends BaseRequest {
    public String orderId;
}
