/*
 * Request for one page of the shop's product groups; page and pageSize start at the defaults below
 * unless the caller overwrites them.
 */
package com.jalnelix.campus.commodity.vap.getcate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * 获取分组列表
 */
public class GetCateRequest extends CommodityRequest {

    private static final int DEFAULT_PAGE_NUMBER = 1;
    private static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * 页号
     */
    public int page = DEFAULT_PAGE_NUMBER;
    /**
     * 分页大小
     */
    public int pageSize = DEFAULT_PAGE_SIZE;


}
