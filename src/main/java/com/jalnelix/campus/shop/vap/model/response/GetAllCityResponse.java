/*
 * Returns cities in two views: a flat list of hot city names, and all cities grouped by first
 * letter in AllCitiesBean entries, so the same city name can appear in both.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取所有城市
 *
 */
public class GetAllCityResponse implements Serializable {


	public List<String> hotCities;                   // 热门城市列表
	public List<AllCitiesBean> firstCharCities;      // 所有城市列表

	/**
	 * Prints firstCharCities under the label allCities.
	 */
	@Override
	public String toString() {
		return "GetAllCityResponse{" +
				"hotCities=" + hotCities +
				", allCities=" + firstCharCities +
				'}';
	}

	/**
	 * One group in the list: a first letter and the cities filed under it; a letter with two
	 * cities gives a two-element cities list.
	 */
	public static class AllCitiesBean implements Serializable {
		public String firstChar;                    // 首字母
		public List<String> cities;                 // 以该字母开头的城市列表

		@Override
		public String toString() {
			return "AllCitiesBean{" +
					"firstChar='" + firstChar + '\'' +
					", cities=" + cities +
					'}';
		}
	}


}
