/*
 * Base for the commodity services: keeps the Context their calls use and declares Callback, which
 * reports a success value or a failure Status.
 */
package com.jalnelix.campus.commodity.vap.base;

import android.content.Context;

import com.jalnelix.vap.android.Status;

/**
 * ===================================
 * <p/>
 * 功能描述:商品Vap基类
 * <p/>
 * ===================================
 */
public class CommodityVapBase<E, T> {

    public interface Callback<T> {
        void onSuccess(T t);

        void onFailure(Status status);
    }

    protected Context context;

    public CommodityVapBase(Context context){
        this.context=context;
    }
}
