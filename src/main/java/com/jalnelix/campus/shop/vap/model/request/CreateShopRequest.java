/*
 * Carries the shop name and logo sent when a campus shop is created; toString prints both in
 * quotes, with null shown as null.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 创建校园店店铺的参数
 *
 */
public class CreateShopRequest implements Serializable {

	public String shopName;           // 店铺名称
	public String shopLogo;            // 店铺图标

	@Override
	public String toString() {
		return "CreateShopRequest{" +
				"shopName='" + shopName + '\'' +
				", shopLogo='" + shopLogo + '\'' +
				'}';
	}
}
