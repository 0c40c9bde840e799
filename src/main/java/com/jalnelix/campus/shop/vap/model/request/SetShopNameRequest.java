/*
 * Wraps only the new shop name; toString quotes it, so an empty name shows as two quote marks.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 修改校园店店铺名称的参数
 *
 */
public class SetShopNameRequest implements Serializable {

	public String shopName;            // 店铺名字


	@Override
	public String toString() {
		return "SetShopNameRequest{" +
				"shopName='" + shopName + '\'' +
				'}';
	}
}
