/*
 * Request body for adding a category, carrying the new category's name.
 */
package com.jalnelix.campus.commodity.vap.addcate;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

public class AddCateRequest extends CommodityRequest {
    public String cateName;
}
