package com.jalnelix.campus.commodity.vap.getcatebyitem;

import java.io.Serializable;

/**
 * 获取单个商品对应的所有分组
 */
public class GetCateByItemRequest implements Serializable {

    /**
     * 商品ID
     */
    public String itemId;

}
