/*
 * Wraps the start-delivery price as an int, unlike the float delivery prices.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 起送费
 *
 */
public class SetStartDeliveryPriceRequest implements Serializable {
	public int startDeliveryPrice;
}
