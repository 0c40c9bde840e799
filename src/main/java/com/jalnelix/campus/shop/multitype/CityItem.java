/*
 * Serializable list row holding a city name and its first letter; CityItemBinder displays only the
 * city.
 */
package com.jalnelix.campus.shop.multitype;

import java.io.Serializable;

public class CityItem implements Serializable{
    /**
     * 城市
     */
    public String city;
    /**
     * 首字母
     */
    public String firstLetter;

    public CityItem() {
    }

    public CityItem(String city, String firstLetter) {
        this.city = city;
        this.firstLetter = firstLetter;
    }
}
