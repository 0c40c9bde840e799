/*
 * Query for one page of products, filtered by status, keyword and group and ordered by two sort
 * flags; each int field starts at a constant below, while keyword and the boxed cateId stay null
 * unless set.
 */
package com.jalnelix.campus.commodity.vap.getitemlist;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * 获取商品列表
 */
public class GetItemListRequest extends CommodityRequest {

    private static final int DEFAULT_ITEM_STATUS = 1;
    private static final int DEFAULT_ITEM_ORDER = 3;
    private static final int DEFAULT_ORDER = 1;
    private static final int DEFAULT_PAGE_NUMBER = 1;
    /**
     * Twenty items per page here, against thirty in GetCateRequest.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 商品状态
     */
    public int itemStatus = DEFAULT_ITEM_STATUS;
    /**
     * 排序标识
     */
    public int itemOrder = DEFAULT_ITEM_ORDER;
    /**
     * 搜索关键字
     */
    public String keyword;
    /**
     * 排序标识
     */
    public int order = DEFAULT_ORDER;
    /**
     * 分组ID
     */
    public Long cateId;
    /**
     * 页号
     */
    public int page = DEFAULT_PAGE_NUMBER;
    /**
     * 分页大小
     */
    public int pageSize = DEFAULT_PAGE_SIZE;

}
