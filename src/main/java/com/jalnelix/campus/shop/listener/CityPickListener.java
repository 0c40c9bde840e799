/*
 * Callback for a chosen city, flagged when the choice came from the location row.
 */
package com.jalnelix.campus.shop.listener;

public interface CityPickListener {
    // 城市选择
    void onCitySelected(boolean locationClicked, String city);
}
