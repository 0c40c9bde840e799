/*
 * Request body for adding an item: title, price as text, stock, image URLs, category ids, and SKU
 * details when itemIsSku is set.
 */
package com.jalnelix.campus.commodity.vap.additem;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;
import com.jalnelix.campus.commodity.vap.bean.ItemSkuInfoDO;

import java.util.List;

public class AddItemRequest extends CommodityRequest {
    public String itemTitle;
    public String itemPrice;
    public long itemStock;

    public List<String> itemImgs;
    public List<Long> cateIds;

    public boolean itemIsSku;
    public List<ItemSkuInfoDO> itemSkuInfoDOs;
}
