/*
 * Declares the remote call item.editItem in scope campusserver; EditItemService.submitItem calls
 * it through VapManager once the images are uploaded.
 */
package com.jalnelix.campus.commodity.vap.edititem;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

/**
 * ===================================
 * <p/>
 * 功能描述:编辑商品Api
 * <p/>
 * ===================================
 */
public interface EditItemApi {

    @Api(name = "item.editItem", scope = "campusserver", version = "1.0")
    void editItem(EditItemRequest param, SafeApiCallback<Boolean> callback);
}
