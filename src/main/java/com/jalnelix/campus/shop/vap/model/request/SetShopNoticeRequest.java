/*
 * Wraps only the new notice text; as a String it stays null unless set, and toString prints null.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 修改校园店公告的参数
 *
 */
public class SetShopNoticeRequest implements Serializable {

	public String shopNotice;            // 店铺公告


	@Override
	public String toString() {
		return "SetShopNoticeRequest{" +
				"shopNotice='" + shopNotice + '\'' +
				'}';
	}
}
