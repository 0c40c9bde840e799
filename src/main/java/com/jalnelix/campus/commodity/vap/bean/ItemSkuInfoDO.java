/*
 * SKU entry sent inside EditItemRequest.itemSkuInfoDOs. The constructor takes skuId as a primitive
 * and stock as a Long; stock is unboxed into skuStock, so passing a null stock throws
 * NullPointerException.
 */
package com.jalnelix.campus.commodity.vap.bean;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * ===================================
 * <p/>
 * 功能描述:商品Sku信息
 * <p/>
 * ===================================
 */
public class ItemSkuInfoDO extends CommodityRequest {

    public Long skuId;
    public String skuTitle;
    public String skuPrice;
    public long skuStock;
    public Integer skuStatus;

    public ItemSkuInfoDO(){}
    public ItemSkuInfoDO(long skuId, String skuTitle, String skuPrice, Long stock, Integer status) {
        this.skuId=skuId;
        this.skuTitle=skuTitle;
        this.skuPrice=skuPrice;
        this.skuStock=stock;
        this.skuStatus=status;
    }
}
