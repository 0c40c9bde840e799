/*
 * Holds one order from the server in public fields, with no setters or checks. Most amounts,
 * counts and times stay as raw Strings. getOrderType and getOrderState hand the raw orderType and
 * orderStatus codes to OrderParser on each call, and the static handlePrice turns a price string
 * into two-decimal text. Product lines and discount lines are nested Serializable classes, so
 * their entries serialize along with the order.
 */
package com.jalnelix.campus.order.vap.model.response;

import android.text.TextUtils;

import com.jalnelix.campus.order.common.OrderConstants;
import com.jalnelix.campus.order.parse.OrderParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 订单列表和订单详情的返回数据
 */

public class OrderDetail implements Serializable {
    public String buyerAddress;//买家地址
    public String buyerId;//买家ID
    public String buyerName;//买家名称
    public String buyerTele;//买家电话
    public String delayConfirmShipTime;//超过自动确认收货时间
    public String discount;//限时打折
    /**
     * Money values such as this one, expressFee, fxFee, refundFee, totalPrice and orderRealPay are
     * unformatted strings; handlePrice shows them with two decimals, so "8" becomes "8.00".
     */
    public String discountPrice;//订单减免金额
    public String expressFee;//运费
    public String expressNote;//快递公司备注
    public String expressNumber;//快递单号
    /**
     * An int code, while expressTypeDesc next to it holds its text.
     */
    public int expressType;//快递类型
    public String expressTypeDesc;//快递类型描述
    public String fShopName;//分销店铺名称
    public String fxFee;//分销费金额
    public String fxSellerId;//分销商家ID
    /**
     * These boolean flags are false in a newly constructed object until set.
     */
    public boolean newBuyer;//是否为新客户
    public boolean orderCanClose;//订单是否可关闭
    public boolean orderCanShip;//订单是否可发货
    /**
     * Times here and below are kept as text; nothing in this class parses them.
     */
    public String orderCreateTime;//下单日期
    public String orderEncryptId;//订单加密ID
    public String orderFinishTime;//订单完成时间
    /**
     * Has the same name and String type as the orderId field of ReqOrderDetail,
     * ReqCloseOrderBySeller and ReqDeliverOrderBySeller.
     */
    public String orderId;//订单ID
    public String orderNote;//订单备注
    public String orderShipTime;//订单发货时间
    public String orderSource;//订单渠道
    /**
     * Raw status code; getOrderState converts it through OrderParser.
     */
    public String orderStatus;//订单状态码
    public String orderStatusDesc;//订单状态描述
    /**
     * Raw type code; getOrderType converts it through OrderParser.
     */
    public String orderType;//订单类型
    public String orderUpdateTime;//订单更新时间
    public String payTime;//付款时间
    /**
     * A String here, whereas the itemSkuQuantity of each product line is an int.
     */
    public String quantity;//商品数量
    public String refundFee;//退款金额
    public String sellerId;//商家ID
    public String sellerName;//商家名称
    public String totalPrice;//订单总价
    public String tradeNo;//支付单号
    public String orderHeadImage;//订单头图
    public String orderDesc;//订单描述
    public String orderRealPay;//订单实付款
    public String latestExpressContent;//最新物流信息
    public String latestExpressDay;//最新物流日期
    public String latestExpressTime;//最新物流时间
    /**
     * False in a newly constructed object until set.
     */
    public boolean displayExpress;
    public String expressUrl;//物流详情页URL

    /**
     * Both lists start as empty ArrayLists, so a newly constructed order can be iterated without a
     * null check.
     */
    public List<OrderProductItem> items = new ArrayList<>();//订单商品项列表
    public List<OrderDiscount> discountList = new ArrayList<>();//订单优惠项列表


    @Override
    public String toString() {
        // Prints every field, with the two lists shown through the nested classes' own toString.
        return "OrderDetail{" +
                "buyerAddress='" + buyerAddress + '\'' +
                ", buyerId='" + buyerId + '\'' +
                ", buyerName='" + buyerName + '\'' +
                ", buyerTele='" + buyerTele + '\'' +
                ", delayConfirmShipTime='" + delayConfirmShipTime + '\'' +
                ", discount='" + discount + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", expressFee='" + expressFee + '\'' +
                ", expressNote='" + expressNote + '\'' +
                ", expressNumber='" + expressNumber + '\'' +
                ", expressType=" + expressType +
                ", expressTypeDesc='" + expressTypeDesc + '\'' +
                ", fShopName='" + fShopName + '\'' +
                ", fxFee='" + fxFee + '\'' +
                ", fxSellerId='" + fxSellerId + '\'' +
                ", newBuyer=" + newBuyer +
                ", orderCanClose=" + orderCanClose +
                ", orderCanShip=" + orderCanShip +
                ", orderCreateTime='" + orderCreateTime + '\'' +
                ", orderEncryptId='" + orderEncryptId + '\'' +
                ", orderFinishTime='" + orderFinishTime + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderNote='" + orderNote + '\'' +
                ", orderShipTime='" + orderShipTime + '\'' +
                ", orderSource='" + orderSource + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderStatusDesc='" + orderStatusDesc + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderUpdateTime='" + orderUpdateTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", quantity='" + quantity + '\'' +
                ", refundFee='" + refundFee + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", sellerName='" + sellerName + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", orderHeadImage='" + orderHeadImage + '\'' +
                ", orderDesc='" + orderDesc + '\'' +
                ", orderRealPay='" + orderRealPay + '\'' +
                ", latestExpressContent='" + latestExpressContent + '\'' +
                ", latestExpressDay='" + latestExpressDay + '\'' +
                ", latestExpressTime='" + latestExpressTime + '\'' +
                ", displayExpress=" + displayExpress +
                ", expressUrl='" + expressUrl + '\'' +
                ", items=" + items +
                ", discountList=" + discountList +
                '}';
    }

    public OrderConstants.OrderType getOrderType() {
        // Parsed again on each call; nothing is cached, so a change to orderType shows up at once.
        return OrderParser.parseOrderTypeCode(orderType);
    }

    public OrderConstants.OrderState getOrderState() {
        // Works like getOrderType, reading orderStatus.
        return OrderParser.parseOrderStateCode(orderStatus);
    }

    //统一保留两位小数
    public static String handlePrice(String price) {
        // Null or empty gives "0.00". Any other text is parsed as a double and rounded half up to
        // two places, so "12.5" becomes "12.50" and "3.456" becomes "3.46". Text that is not a
        // number throws NumberFormatException. The decimal point is always '.', so the text parses
        // back with Double.valueOf whatever the device's locale.
        return TextUtils.isEmpty(price) ? "0.00" : String.format(Locale.US, "%.2f", Double.valueOf(Double.valueOf(price)));
    }


    /**
     * One product line of an order: ids, titles and image links, with prices and totals as
     * unformatted strings that handlePrice can format.
     */
    public static class OrderProductItem implements Serializable {
        public String id;//商品ID
        public String itemHeadImage;//商品主图链接
        public String itemSkuHeadImage;//SKU主图链接
        public String itemId;//商品ID
        public String itemRedirectUrl;//商品跳转链接
        public String itemSkuId;//商品SKU ID
        public String itemSkuPrice;//商品单价
        /**
         * An int, unlike quantity below, which is a String.
         */
        public int itemSkuQuantity;//商品数量
        public String itemSkuTitle;//商品SKU名称
        public String itemTitle;//商品名称
        public String price;//商品价格
        public String quantity;//商品支数
        public String itemSkuTotalPrice;//该SKU商品原总价
        public String totalPrice;//该SKU商品共支付
        public String refundStatus;//退款状态对应值
        public String refundStatusStr;//退款状态描述

        @Override
        public String toString() {
            // Prints the fields from id to totalPrice; refundStatus and refundStatusStr are not
            // printed.
            return "OrderProductItem{" +
                    "id='" + id + '\'' +
                    ", itemHeadImage='" + itemHeadImage + '\'' +
                    ", itemSkuHeadImage='" + itemSkuHeadImage + '\'' +
                    ", itemId='" + itemId + '\'' +
                    ", itemRedirectUrl='" + itemRedirectUrl + '\'' +
                    ", itemSkuId='" + itemSkuId + '\'' +
                    ", itemSkuPrice='" + itemSkuPrice + '\'' +
                    ", itemSkuQuantity=" + itemSkuQuantity +
                    ", itemSkuTitle='" + itemSkuTitle + '\'' +
                    ", itemTitle='" + itemTitle + '\'' +
                    ", price='" + price + '\'' +
                    ", quantity='" + quantity + '\'' +
                    ", itemSkuTotalPrice='" + itemSkuTotalPrice + '\'' +
                    ", totalPrice='" + totalPrice + '\'' +
                    '}';
        }
    }

    //订单优惠项
    public static class OrderDiscount implements Serializable {

        /**
         * All three discount fields are strings; discountPrice can go through handlePrice for
         * display.
         */
        public String discountInfo;//优惠信息
        public String discountPrice;//优惠金额
        public String discountType;//优惠码

        @Override
        public String toString() {
            // Prints all three fields; OrderDetail.toString includes this output for each entry of
            // discountList.
            return "OrderDiscount{" +
                    "discountInfo='" + discountInfo + '\'' +
                    ", discountPrice='" + discountPrice + '\'' +
                    ", discountType='" + discountType + '\'' +
                    '}';
        }
    }
}
