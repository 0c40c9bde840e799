/*
 * Serializable row carrying the list of hot city names shown as a grid.
 */
package com.jalnelix.campus.shop.multitype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotCityItem implements Serializable {
    public List<String> hotCities= new ArrayList<>();
}
