package com.jalnelix.campus.customer.vap.model.response;

import java.io.Serializable;

/**
 * 顾客信息列表
 */
public class ListCustomerInfo implements Serializable {
    /**
     * Serializable row for the customer list: buyer identity, with the trade count and days since
     * the last trade as ints and all other values as strings.
     */
    public String buyerId;
    public int buyerTradeCount; //交易次数
    public String firstOrderTradeSum;
    public String nickName;
    public String firstTradeOrderSource; //交易来源
    public int lastTradeDiffDay;
    public String lastTradeTime;
    public String sellerId;
    public String userImgUrl;
}
