/*
 * Request body for DeleteCateApi, carrying only the id of the category to delete.
 */
package com.jalnelix.campus.commodity.vap.deletecate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * ===================================
 * <p/>
 * 功能描述:删除商品类别
 * <p/>
 * ===================================
 */
public class DeleteCateRequest extends CommodityRequest {

    public long cateId;
}
