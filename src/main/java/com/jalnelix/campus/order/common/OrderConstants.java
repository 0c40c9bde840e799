/*
 * Defines the order module's fixed values: order types and order states, each pairing a numeric
 * index with a lowercase code, plus the Chinese display names for the two tab rows. OrderParser
 * maps both the codes and the names back to these enums, so the lists and enums must stay in step.
 */
package com.jalnelix.campus.order.common;

import java.util.List;

/**
 * 订单Mudule中使用的常数
 *
 */
public class OrderConstants {
    /** 订单类型的枚举*/
    public static  enum OrderType {
        /**
         * Each index matches the position of its display name in orderTypeNames; for example,
         * CASH_ON_DELIVERY has index 1, and orderTypeNames.get(1) is 货到付款.
         */
        SELF(0, "selfSupport"), CASH_ON_DELIVERY(1, "cod"), DISTRIBUTION(2, "distribution"), ALL(3, "all");
        public final int orderTypeIndex;
        public final String orderTypeDes;
        OrderType(int orderTypeIndex, String orderTypeDes) {
            this.orderTypeIndex = orderTypeIndex;
            this.orderTypeDes = orderTypeDes;
        }
    }

    /** 订单状态的枚举*/
    public static  enum OrderState {
        /**
         * The same positional pairing holds with orderStateNames; for example, MORE has index 6
         * and lines up with 更多状态.
         */
        UNSHIP(0, "unship"), UNPAY(1, "unpay"), SHIPED(2, "shiped"), FINISH(3, "finish"),
        REFUND(4, "refund"),
        CLOSE(5, "close"),
        MORE(6, "more");
        public final int orderStateIndex;
        public final String orderStateDes;

        OrderState(int orderStateIndex , String orderStateDes) {
            this.orderStateIndex = orderStateIndex;
            this.orderStateDes = orderStateDes;
        }
    }

    // 控件从两处发起：订单类型的Tab，订单状态的Tab
    public static enum OrderChooseAction {
        CHOOSE_TYPE, CHOOSE_STATE
    }

    // 订单类型名称列表
    public static final List<String> orderTypeNames =
            java.util.Collections.unmodifiableList(
                    java.util.Arrays.asList("自营订单", "货到付款", "分销订单", "所有订单"));

    // 订单状态名称列表
    public static final List<String> orderStateNames =
            java.util.Collections.unmodifiableList(
                    java.util.Arrays.asList("待发货", "待付款", "已发货", "已完成", "退款中", "已关闭", "更多状态"));
}
