/*
 * Request body for DeleteItemApi, carrying the id of one item as a String.
 */
package com.jalnelix.campus.commodity.vap.deleteitem;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * ===================================
 * <p/>
 * 功能描述:删除商品请求类别
 * <p/>
 * ===================================
 */
public class DeleteItemRequest extends CommodityRequest {

    public String itemId;
}
