package com.jalnelix.campus.commodity.vap.setcate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

import java.util.List;

/**
 * 设置商品分组
 */
public class SetCateRequest extends CommodityRequest {

    /**
     * 分组ID
     */
    public List<Long> cateIds;
    /**
     * 商品ID
     */
    public List<String> itemIds;

}
