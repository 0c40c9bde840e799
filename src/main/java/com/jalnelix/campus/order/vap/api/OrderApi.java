/*
 * Declares the order and express calls to the campus server. Each method's @Api annotation names
 * the remote method, scope and version. The caller passes a request object and gets the answer
 * through a SafeApiCallback typed to the response: a list of OrderDetail for the order list, one
 * OrderDetail for the detail, Boolean for closing and delivering, and a list of ExpressCompanyInfo
 * for the carrier list.
 */
package com.jalnelix.campus.order.vap.api;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.order.vap.model.request.ReqCloseOrderBySeller;
import com.jalnelix.campus.order.vap.model.request.ReqDeliverOrderBySeller;
import com.jalnelix.campus.order.vap.model.request.ReqOrderDetail;
import com.jalnelix.campus.order.vap.model.request.ReqQueryUserOrderList;
import com.jalnelix.campus.order.vap.model.response.ExpressCompanyInfo;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.vap.android.Api;

import java.util.List;

public interface OrderApi {

    /**
     * As an interface field it is implicitly public, static and final, so it is one shared object.
     */
    Object LOCK = new Object();

    @Api(name = "order.queryUserOrderList", scope = "campusserver", version = "1.0")
    void queryUserOrderList(ReqQueryUserOrderList req, SafeApiCallback<List<OrderDetail>> callback);

    @Api(name = "order.closeOrderBySeller", scope = "campusserver", version = "1.0")
    void closeOrderBySeller(ReqCloseOrderBySeller req, SafeApiCallback<Boolean> callback);

    @Api(name = "order.queryOrderDetail", scope = "campusserver", version = "1.0")
    void queryOrderDetail(ReqOrderDetail req, SafeApiCallback<OrderDetail> callback);

    @Api(name = "order.deliverOrderBySeller", scope = "campusserver", version = "1.0")
    void deliverOrderBySeller(ReqDeliverOrderBySeller req, SafeApiCallback<Boolean> callback);

    @Api(name = "express.queryExpressCompanyList", scope = "campusserver", version = "1.0")
    void queryExpressCompanyList(Object req, SafeApiCallback<List<ExpressCompanyInfo>> callback);
}
