package com.jalnelix.campus.home.model;

/**
 * A home tab, known by its tag ("shop", "customer", "commoditysource", "marketing", "more").
 */
public class TabItem {
    public String tag;

    public TabItem(String tag) {
        this.tag = tag;
    }
}
