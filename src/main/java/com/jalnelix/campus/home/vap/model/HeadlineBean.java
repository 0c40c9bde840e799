/*
 * One headline row; ShopHeadlineView shows its title on one line.
 */
package com.jalnelix.campus.home.vap.model;

import java.io.Serializable;

/**
 * 首页头条
 */
public class HeadlineBean implements Serializable {
    public String title;
}
