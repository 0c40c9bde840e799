/*
 * Declares the remote call item.deleteItem in scope campusserver; DeleteItemService gets its
 * implementation from VapManager and receives a Boolean through SafeApiCallback.
 */
package com.jalnelix.campus.commodity.vap.deleteitem;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

/**
 * ===================================
 * <p/>
 * 功能描述:删除商品Api
 * <p/>
 * ===================================
 */
public interface DeleteItemApi {

    @Api(name = "item.deleteItem", scope = "campusserver", version = "1.0")
    void deleteItem(DeleteItemRequest param, SafeApiCallback<Boolean> callback);
}
