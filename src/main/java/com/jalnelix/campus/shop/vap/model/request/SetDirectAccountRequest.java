/*
 * Wraps one boolean saying whether income is credited directly; a fresh request holds false.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 是否直接入账
 *
 */
public class SetDirectAccountRequest implements Serializable {

	public boolean directAccount;

	@Override
	public String toString() {
		return "SetDirectAccountRequest{" +
				"directAccount=" + directAccount +
				'}';
	}
}
