/*
 * Carries the shop's online status as an int, with STATUS_ON (0) and STATUS_OFF (-1) as the named
 * values; a new request defaults to 0, which is STATUS_ON.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 设置店铺状态
 *
 */
public class SetShopStatusRequest implements Serializable {

	public static final int STATUS_ON = 0;          // 上线
	public static final int STATUS_OFF = -1;        // 下线

	public int status;           // 是否上线，0 上线，-1下线

	@Override
	public String toString() {
		return "SetShopStatusRequest{" +
				"status=" + status +
				'}';
	}
}
