/*
 * Request sent to OrderApi.deliverOrderBySeller; the carrier fields share names and types with
 * ExpressCompanyInfo.
 */
package com.jalnelix.campus.order.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqDeliverOrderBySeller extends BaseRequest {
    public String orderId;	//订单ID
    public String expressNo;	//物流单号
    public int expressCode;	//物流公司编号
    public String expressTypeDesc;	//物流公司名称
    public int expressType;	//派件类型
}
