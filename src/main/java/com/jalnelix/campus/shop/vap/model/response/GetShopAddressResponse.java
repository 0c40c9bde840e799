/*
 * Holds a shop address from city down to room, plus a region and coordinates, all as strings that
 * are null unless filled.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;

/**
 * 店铺地址
 *
 */
public class GetShopAddressResponse implements Serializable {
    public String city;           // 城市
    public String college;        // 学校
    public String region;            // 地区
    public String dormitory;      // 宿舍楼
    public String room;           // 寝室号
    public String longitude;           // 经度
    public String latitude;           // 纬度

    /**
     * Labels city, college, dormitory, room and coordinates with the request-side names such as
     * userCity, while region keeps its own name.
     */
    @Override
    public String toString() {
        return "GetShopAddressResponse{" +
                "userCity='" + city + '\'' +
                ", userCollege='" + college + '\'' +
                ", region='" + region + '\'' +
                ", userDormitory='" + dormitory + '\'' +
                ", userRoom='" + room + '\'' +
                ", userLongitude='" + longitude + '\'' +
                ", userLatitude='" + latitude + '\'' +
                '}';
    }
}
