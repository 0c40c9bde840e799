/*
 * Wraps the shop code string that getShopCode returns.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;

public class GetShopCodeResponse implements Serializable {
    public String shopCode;
}
