package com.jalnelix.campus.commodity.vap.base;

import java.io.Serializable;

/**
 * ===================================
 * <p/>
 * 功能描述:商品请求类别
 * <p/>
 * ===================================
 */
public class CommodityRequest implements Serializable{
}
