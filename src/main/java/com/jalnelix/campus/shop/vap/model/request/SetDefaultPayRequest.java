/*
 * Wraps one boolean for the shop's default payment setting; if it is never set, it holds false
 * rather than null.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 设置店铺默认支付方式
 *
 */
public class SetDefaultPayRequest implements Serializable {

	public boolean defaultPay;

	@Override
	public String toString() {
		return "SetDefaultPayRequest{" +
				"defaultPay=" + defaultPay +
				'}';
	}
}
