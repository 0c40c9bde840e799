/*
 * Edit payload for EditItemApi: two category id lists, the item's id, title, images, price and
 * stock, plus a SKU flag and SKU entries.
 */
package com.jalnelix.campus.commodity.vap.edititem;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;
import com.jalnelix.campus.commodity.vap.bean.ItemSkuInfoDO;

import java.util.List;

/**
 * ===================================
 * <p/>
 * 功能描述:编辑商品请求类别
 * <p/>
 * ===================================
 */
public class EditItemRequest extends CommodityRequest {

    public List<Long> cateIds;
    public List<Long> cateRemoveIds;
    public String itemId;
    public String itemTitle;
    /**
     * EditItemService overwrites this with its uploaded URL list before sending.
     */
    public List<String> itemImgs;
    public String itemPrice;
    public long itemStock;
    public boolean itemIsSku;
    public List<ItemSkuInfoDO> itemSkuInfoDOs;
}
