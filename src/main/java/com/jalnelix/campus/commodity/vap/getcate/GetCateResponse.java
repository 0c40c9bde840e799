package com.jalnelix.campus.commodity.vap.getcate;

import java.io.Serializable;

/**
 * 商品分组
 */
public class GetCateResponse implements Serializable {

    /**
     * 分组ID
     */
    public long cateId;
    /**
     * 分组名称
     */
    public String cateName;
    /**
     * 分组商品数量
     */
    public long itemNum;
    /**
     * 排序字段
     */
    public long sortNum;
    /**
     * 是否被选中
     */
    public boolean isChecked;


}
