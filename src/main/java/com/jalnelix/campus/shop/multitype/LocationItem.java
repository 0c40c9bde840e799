/*
 * Serializable state of the location row: whether locating is in progress, whether it succeeded,
 * and the city it found.
 */
package com.jalnelix.campus.shop.multitype;

import java.io.Serializable;

public class LocationItem implements Serializable {
    /**
     * 是否正在定位
     */
    public boolean isLocating;

    /**
     * 定位是否成功
     */
    public boolean success;

    /**
     * 定位成功返回的城市
     */
    public String city;
}
