/*
 * Request body for ShopHomeApi.setShopStatus, carrying only the wanted status.
 */
package com.jalnelix.campus.home.vap.model;

import java.io.Serializable;

public class SetShopStatusReq implements Serializable {
    /** 0 open, 1 closed. */
    public int status;
}
