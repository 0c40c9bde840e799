/*
 * Category bean holding a name and id; the two-argument constructor sets both, and the empty one
 * leaves null and 0.
 */
package com.jalnelix.campus.commodity.vap.bean;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * ===================================
 * <p/>
 * 功能描述:商品类别
 * <p/>
 * ===================================
 */
public class ItemCateBean extends CommodityRequest {

    public String cateName;
    public long cateId;

    public ItemCateBean(){}
    public ItemCateBean(String cateName, long cateId) {
        this.cateId = cateId;
        this.cateName = cateName;
    }
}
