/*
 * Declares the remote call item.editCate in scope campusserver; EditCateService calls it via
 * VapManager and receives a Boolean through SafeApiCallback.
 */
package com.jalnelix.campus.commodity.vap.editcate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

/**
 * ===================================
 * <p/>
 * 功能描述:编辑商品类别Api
 * <p/>
 * ===================================
 */
public interface EditCateApi {

    @Api(name = "item.editCate", scope = "campusserver", version = "1.0")
    void editCate(EditCateRequest param, SafeApiCallback<Boolean> callback);
}
