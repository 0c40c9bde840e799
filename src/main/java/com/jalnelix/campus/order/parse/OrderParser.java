/*
 * Converts the display labels and lowercase codes from OrderConstants back into OrderType and
 * OrderState values. Each method returns null for a null input and falls back to a default
 * constant for any unmatched string instead of failing, so callers only need a null check.
 */
package com.jalnelix.campus.order.parse;

import com.jalnelix.campus.order.common.OrderConstants;

/**
 * 订单静态解析
 *
 */
public class OrderParser {

    /**
     * 根据订单类型文字描述获取订单类型枚举
     */
    public static OrderConstants.OrderType parseOrderTypeLabel(String label) {
        // Labels match the orderTypeNames entries exactly; an unknown label, such as an empty
        // string, returns SELF.
        if (label == null) {
            return null;
        }
        switch (label) {
            case "自营订单":
                return OrderConstants.OrderType.SELF;

            case "货到付款":
                return OrderConstants.OrderType.CASH_ON_DELIVERY;

            case "分销订单":
                return OrderConstants.OrderType.DISTRIBUTION;

            case "所有订单":
                return OrderConstants.OrderType.ALL;

            default:
                return OrderConstants.OrderType.SELF;

        }
    }

    /**
     * 根据订单类型Code获取订单类型枚举
     */
    public static OrderConstants.OrderType parseOrderTypeCode(String typeCode) {
        // Codes match each OrderType's orderTypeDes. For example, "cod" gives CASH_ON_DELIVERY,
        // while "COD" misses every case, because a switch on String is case-sensitive, and returns
        // SELF.
        if (typeCode == null) {
            return null;
        }
        switch (typeCode) {
            case "selfSupport":
                return OrderConstants.OrderType.SELF;

            case "cod":
                return OrderConstants.OrderType.CASH_ON_DELIVERY;

            case "distribution":
                return OrderConstants.OrderType.DISTRIBUTION;

            case "all":
                return OrderConstants.OrderType.ALL;

            default:
                return OrderConstants.OrderType.SELF;

        }
    }

    /**
     * 根据订单状态文字描述获取订单状态枚举
     */
    public static OrderConstants.OrderState parseOrderStateLabel(String label) {
        if (label == null) {
            return null;
        }
        // Matching is exact, and an unmatched label returns UNSHIP.
        switch (label) {
            case "待发货":
                return OrderConstants.OrderState.UNSHIP;

            case "待付款" :
                return OrderConstants.OrderState.UNPAY;

            case "已发货" :
                return OrderConstants.OrderState.SHIPED;

            case "已完成" :
                return OrderConstants.OrderState.FINISH;

            case "退款中" :
                return OrderConstants.OrderState.REFUND;

            case "已关闭" :
                return OrderConstants.OrderState.CLOSE;

            default:
                return OrderConstants.OrderState.UNSHIP;
        }
    }

    /**
     * 根据订单状态Code获取订单状态枚举
     */
    public static OrderConstants.OrderState parseOrderStateCode(String stateCode) {
        if (stateCode == null) {
            return null;
        }
        // All seven orderStateDes codes have a case, so every OrderState can be reached from its
        // code; any other string returns UNSHIP.
        switch (stateCode) {
            case "unship":
                return OrderConstants.OrderState.UNSHIP;

            case "unpay" :
                return OrderConstants.OrderState.UNPAY;

            case "shiped" :
                return OrderConstants.OrderState.SHIPED;

            case "finish" :
                return OrderConstants.OrderState.FINISH;

            case "refund" :
                return OrderConstants.OrderState.REFUND;

            case "close" :
                return OrderConstants.OrderState.CLOSE;

            case "more":
                return OrderConstants.OrderState.MORE;

            default:
                return OrderConstants.OrderState.UNSHIP;
        }
    }
}
