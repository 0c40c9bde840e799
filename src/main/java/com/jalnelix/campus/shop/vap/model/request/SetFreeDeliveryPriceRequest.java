/*
 * Wraps the free-delivery threshold as a float; an unset request holds 0.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 设置满额免运费
 *
 */
public class SetFreeDeliveryPriceRequest implements Serializable {
	public float freeDeliveryPrice;        // 满额免运费
}
