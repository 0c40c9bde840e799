/*
 * Wraps the single cash-on-delivery flag; as a primitive boolean it is false unless set, never
 * null.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 设置货到付款
 *
 */
public class SetArrivePayRequest implements Serializable {
	public boolean arrivePay;
	@Override
	public String toString() {
		return "SetArrivePayRequest{" +
				"arrivePay=" + arrivePay +
				'}';
	}
}
