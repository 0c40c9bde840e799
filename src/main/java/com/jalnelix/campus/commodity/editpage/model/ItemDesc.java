/*
 * Holds one spec row's type, price and stock text, plus a SKU id and a status; isEmpty is true
 * only when all three texts are null or empty.
 */
package com.jalnelix.campus.commodity.editpage.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ItemDesc implements Serializable{

    public Long skuId;
    public String type;
    public String price;
    public String stock;
    public Integer skuStatus = 1;
    public boolean isEmpty() {
        return TextUtils.isEmpty(type)
                && TextUtils.isEmpty(price)
                && TextUtils.isEmpty(stock);
    }
}
