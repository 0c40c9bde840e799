package com.jalnelix.campus.order.common;

/**
 * 订单相关关键字
 */
public class OrderTrackingKeys {

    /** 待发货 */
    public static  String deliverPendingClick   = "Order_DFH_Click";

    /** 待付款 */
    public static  String payPendingClick = "Order_DFK_Click";

    /** 已发货 */
    public static  String shippedClick = "Order_YFH_Click";

    /** 已完成 */
    public static  String finishedClick = "Order_YWC_Click";

    /** 退款中 */
    public static  String refundClick = "Order_TKZ_Click";

    /** 已关闭 */
    public static  String closedClick = "Order_YGB_Click";

    /** 更多状态 */
    public static  String orderStatusClick = "Order_GDZT_Click";

    /** 订单列表页打电话点击 */
    public static  String listCallClick = "OrderList_Call_Click";

    /** 订单列表页打电话完成 */
    public static  String listCalledClick= "OrderList_Called_Click";

    /** 订单列表页发货点击 */
    public static  String listDeliverClick= "OrderList_Deliver_Click";

    /** 订单列表页发货完成 */
    public static  String listDeliveredClick= "OrderList_Delivered_Click";

    /** 订单列表页关闭订单点击 */
    public static  String listCloseClick= "OrderList_Close_Click";

    /** 订单列表页关闭订单完成 */
    public static  String listClosedClick= "OrderList_Closed_Click";

    /** 订单列表页查看物流点击 */
    public static  String listLogisticsClick= "OrderList_Logistics_Click";

    /** 订单详情页打电话点击 */
    public static  String detailCallClick = "OrderDetail_Call_Click";

    /** 订单详情页打电话完成 */
    public static  String detailCalledClick = "OrderDetail_Called_Click";

    /** 订单详情页发货点击 */
    public static  String detailDeliverClick = "OrderDetail_Deliver_Click";

    /** 订单详情页发货完成 */
    public static  String detailDeliveredClick = "OrderDetail_Delivered_Click";

    /** 订单详情页关闭订单点击 */
    public static  String detailCloseClick = "OrderDetail_Close_Click";

    /** 订单详情页关闭订单完成 */
    public static  String detailClosedClick = "OrderDetail_Closed_Click";

    /** 订单详情页查看物流点击 */
    public static  String detailLogisticsClick = "OrderDetail_Logistics_Click";

    /** 错误页 */
    public static  String errorClick = "Order_error_Click";

    /** 待发货页打点 */
    public static  String pendingShipPage = "Order_DFH_Page";

    /** 待付款页打点 */
    public static  String pendingPayPage = "Order_DFK_Page";

    /** 已发货页打点 */
    public static  String shippedPage= "Order_YFH_Page";

    /** 已完成页打点 */
    public static  String finishedPage = "Order_YWC_Page";

    /** 退款中页打点 */
    public static  String refundPage = "Order_TKZ_Page";

    /** 已关闭页打点 */
    public static  String closedPage = "Order_YGB_Page";

}
