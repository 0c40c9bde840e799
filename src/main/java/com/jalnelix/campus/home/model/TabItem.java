package com.jalnelix.campus.home.model;

/**
 * 首页底部的一个tab
 */
public class TabItem {
    public String tag;

    public TabItem(String tag) {
        this.tag = tag;
    }
}
