/*
 * Holds the one city string for the college lookup; toString labels it userCity although the field
 * is named city.
 */
package com.jalnelix.campus.shop.vap.model.request;

import java.io.Serializable;

/**
 * 获取用户当前所在城市的大学
 *
 */
public class GetCollegesByCityRequest implements Serializable {
	public String city;               // 城市

	@Override
	public String toString() {
		return "GetCollegesByCityRequest{" +
				"userCity='" + city + '\'' +
				'}';
	}
}
