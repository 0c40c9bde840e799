/*
 * Carries a full address from city down to room, plus longitude and latitude, for setShopAddress
 * and submitApplyInfo; every field is a string and null unless set.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 设置用户地址
 *
 */
public class SetShopAddressRequest implements Serializable {
	public String userCity;           // 城市
	public String userCollege;        // 学校
	public String userDormitory;      // 宿舍楼
	public String userRoom;           // 寝室号
	/**
	 * Coordinates are strings, not numbers, so their format and precision are whatever the caller
	 * puts in.
	 */
	public String userLongitude;           // 经度
	public String userLatitude;           // 纬度

	@Override
	public String toString() {
		return "SetShopAddressRequest{" +
				"userCity='" + userCity + '\'' +
				", userCollege='" + userCollege + '\'' +
				", userDormitory='" + userDormitory + '\'' +
				", userRoom='" + userRoom + '\'' +
				", userLongitude='" + userLongitude + '\'' +
				", userLatitude='" + userLatitude + '\'' +
				'}';
	}
}
