package com.jalnelix.campus.commodity.vap.sortcate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;
import com.jalnelix.campus.commodity.vap.bean.ItemCateBean;

import java.util.List;

/**
 * 给商品分组的排序
 */
public class SortCateRequest extends CommodityRequest {

    /**
     * 排序后的分组顺序
     */
    public List<ItemCateBean> cates;

}
