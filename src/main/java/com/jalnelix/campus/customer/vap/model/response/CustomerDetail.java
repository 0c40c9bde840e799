/*
 * Serializable response holding one buyer's profile and purchase statistics, plus a nested list of
 * FavoriteGoodItem entries. Every scalar, including counts, amounts and times, is kept as a
 * String, and toString prints all fields, the list included.
 */
package com.jalnelix.campus.customer.vap.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerDetail implements Serializable {
    public String buyerId;
    public String buyerNickName;
    public String buyerTelephone;
    public String buyerTrueName;
    public String buyerWechatName;
    public String itemCategoryCnt; //商品购买类别数
    public String lastBuyTime; //上次购买时间
    /**
     * Money values arrive as strings, so parse them before doing any arithmetic.
     */
    public String maxOrderPrice; //最大单笔消费金额
    public String orderCount; //总订单量
    public String payMoneyPerOrder; //平均订单价
    public String payMoneySum;
    public String userImgUrl;
    public String buyerWechatId;

    /**
     * Starts as an empty ArrayList, so a newly constructed detail has a list to iterate or print
     * rather than null.
     */
    public List<FavoriteGoodItem> favoriteItemList = new ArrayList<>();

    @Override
    public String toString() {
        return "CustomerDetail{" +
                "buyerId='" + buyerId + '\'' +
                ", buyerNickName='" + buyerNickName + '\'' +
                ", buyerTelephone='" + buyerTelephone + '\'' +
                ", buyerTrueName='" + buyerTrueName + '\'' +
                ", buyerWechatName='" + buyerWechatName + '\'' +
                ", itemCategoryCnt='" + itemCategoryCnt + '\'' +
                ", lastBuyTime='" + lastBuyTime + '\'' +
                ", maxOrderPrice='" + maxOrderPrice + '\'' +
                ", orderCount='" + orderCount + '\'' +
                ", payMoneyPerOrder='" + payMoneyPerOrder + '\'' +
                ", payMoneySum='" + payMoneySum + '\'' +
                ", userImgUrl='" + userImgUrl + '\'' +
                ", buyerWechatId='" + buyerWechatId + '\'' +
                ", favoriteItemList=" + favoriteItemList +
                '}';
    }

    /**
     * One purchased item with its buy count and rank, both strings; it is serializable so it
     * travels with the enclosing detail.
     */
    public static class FavoriteGoodItem implements Serializable {
        public String buyCnt; //购买次数
        public String itemId;
        public String itemName;
        public String rank; //购买次序

        @Override
        public String toString() {
            return "FavoriteGoodItem{" +
                    "buyCnt='" + buyCnt + '\'' +
                    ", itemId='" + itemId + '\'' +
                    ", itemName='" + itemName + '\'' +
                    ", rank='" + rank + '\'' +
                    '}';
        }
    }
}
