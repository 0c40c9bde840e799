/*
 * Declares the remote call item.deleteCate in scope campusserver, which DeleteCateService invokes
 * through VapManager and which answers a Boolean through SafeApiCallback.
 */
package com.jalnelix.campus.commodity.vap.deletecate;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

/**
 * ===================================
 * <p/>
 * 功能描述:删除商品类别Api
 * <p/>
 * ===================================
 */
public interface DeleteCateApi {

    @Api(name = "item.deleteCate", scope = "campusserver", version = "1.0")
    void deleteCate(DeleteCateRequest param, SafeApiCallback<Boolean> callback);
}
