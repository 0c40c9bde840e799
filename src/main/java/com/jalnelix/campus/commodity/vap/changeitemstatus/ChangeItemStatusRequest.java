/*
 * Request body for ChangeItemStatusApi carrying a list of item ids and a single int status value
 * for them.
 */
package com.jalnelix.campus.commodity.vap.changeitemstatus;

import com.jalnelix.campus.commodity.vap.base.CommodityRequest;

import java.util.List;

/**
 * ===================================
 * <p/>
 * 功能描述:改变商品状态请求类别
 * <p/>
 * ===================================
 */
public class ChangeItemStatusRequest extends CommodityRequest {

    public List<String> itemIds;
    public int changeItemStatus;
}
