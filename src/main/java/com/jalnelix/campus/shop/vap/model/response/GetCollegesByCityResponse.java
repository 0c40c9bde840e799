/*
 * Answer to the college lookup: college names as a list of strings, null if the field was never
 * filled.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取用户当前所在城市的大学
 *
 */
public class GetCollegesByCityResponse implements Serializable {
	public List<String> colleges;

	@Override
	public String toString() {
		return "GetCollegesByCityResponse{" +
				"colleges=" + colleges +
				'}';
	}
}
