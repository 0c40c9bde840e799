/*
 * Carries a single tab's name, which the constructor sets.
 */
package com.jalnelix.campus.home.model;

/**
 * 货源页的一个tab
 */
public class SourceTab {
    public String name;

    public SourceTab(String name) {
        this.name = name;
    }
}
