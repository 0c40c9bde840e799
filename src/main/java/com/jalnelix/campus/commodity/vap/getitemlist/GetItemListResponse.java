/*
 * One product row of the list returned by item.getItemList, carrying its prices as strings, stock
 * and sales counts, images, SKUs and groups, with the nested beans describing each group and SKU
 * entry. Alongside the product data it holds three flags, isSelect, isOperationHide and isfold,
 * and of these only isfold starts true.
 */
package com.jalnelix.campus.commodity.vap.getitemlist;

import java.io.Serializable;
import java.util.List;

/**
 * 获取商品列表
 */
public class GetItemListResponse implements Serializable {

    /**
     * 商品id
     */
    public String itemId;
    /**
     * 预览地址
     */
    public String itemPreviewAddr;
    /**
     * 商品名称
     */
    public String itemTitle;
    /**
     * 商品主图
     */
    public String itemMainImg;
    /**
     * 商品折扣价
     */
    public String itemDiscountPrice;
    /**
     * 商品价格
     */
    public String itemPrice;
    /**
     * 商品库存
     */
    public long itemStock;
    /**
     * 销量
     */
    public long itemSold;
    /**
     * 是否分销
     */
    public boolean itemIsFx;
    /**
     * 是否有sku
     */
    public boolean itemIsSku;
    /**
     * 商品图片列表
     */
    public List<String> itemImgs;
    /**
     * sku列表
     */
    public List<ItemSkuInfoDOsBean> itemSkuInfoDOs;
    /**
     * 分组
     */
    public List<ItemCatesBean> itemCates;
    /**
     * 是否选中商品
     */
    public boolean isSelect;
    /**
     * 是否隐藏操作
     */
    public boolean isOperationHide;
    /**
     * 分组是否折叠
     */
    public boolean isfold        = true;


    /**
     * 分组信息
     */
    public static class ItemCatesBean implements Serializable {
        /**
         * 分组Id
         */
        public long cateId;
        /**
         * 分组名称
         */
        public String cateName;
    }

    /**
     * One SKU entry of itemSkuInfoDOs; being static, it holds no reference to an enclosing
     * GetItemListResponse, so it serializes on its own like ItemCatesBean.
     */
    public static class ItemSkuInfoDOsBean implements Serializable {
        /**
         * Sku Id
         */
        public long skuId;
        /**
         * Sku 名称
         */
        public String skuTitle;
        /**
         * Sku 价格
         */
        public String skuPrice;
        /**
         * Sku 库存
         */
        public long skuStock;
    }

}
