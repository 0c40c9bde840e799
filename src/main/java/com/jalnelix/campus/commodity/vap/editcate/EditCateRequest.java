/*
 * Request body for EditCateApi: a category id together with the name and sort number sent for it.
 */
package com.jalnelix.campus.commodity.vap.editcate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

/**
 * ===================================
 * <p/>
 * 功能描述:编辑类别
 * <p/>
 * ===================================
 */
public class EditCateRequest extends CommodityRequest {

    public String cateName;
    public long cateId;
    public long sortNum;
}
