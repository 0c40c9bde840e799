/*
 * Response of ShopHomeApi.getShopHomeInfo, which fills the home header, today's figures,
 * pending-delivery counts and the ShopHeadlineView rows. Today's figures arrive as strings.
 */
package com.jalnelix.campus.home.vap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页店铺信息：店铺头部、今日数据、待发货订单数和头条。
 */
public class GetShopHomeInfoResponse implements Serializable {
    public String shopName;
    public String shopLogo;
    public int gradeType;
    public int gradeCount;
    /** 0 open, 1 closed. */
    public int shopStatus;
    public String todayGmv;
    public String todayOrderCnt;
    public String todayUv;
    public int waitDeliverCnt;
    public int arrivePayWaitDeliverCnt;
    public List<HeadlineBean> headlineList;
}
