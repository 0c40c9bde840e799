/*
 * Wraps only the new logo string, so changing the logo leaves the other shop fields out of the
 * request.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 修改校园店店铺logo的参数
 *
 */
public class SetShopLogoRequest implements Serializable {

	public String shopLogo;            // 店铺图标


	@Override
	public String toString() {
		return "SetShopLogoRequest{" +
				"shopLogo='" + shopLogo + '\'' +
				'}';
	}
}
