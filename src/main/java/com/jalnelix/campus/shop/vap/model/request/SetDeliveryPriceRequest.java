/*
 * Wraps the delivery price as a float, 0 unless set; there is no toString.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 配送价格
 *
 */
public class SetDeliveryPriceRequest implements Serializable {
	public float deliveryPrice;
}
