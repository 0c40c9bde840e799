/*
 * Request sent to OrderApi.closeOrderBySeller, naming the order by orderId.
 */
package com.jalnelix.campus.order.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqCloseOrderBySeller extends BaseRequest {
    public String orderId;//	订单ID

}
