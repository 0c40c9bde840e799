/*
 * Declares the item.addItem remote call, version 1.0 in the campusserver scope, which answers with
 * a Boolean.
 */
package com.jalnelix.campus.commodity.vap.additem;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

public interface AddItemApi {
    @Api(name = "item.addItem", version = "1.0", scope = "campusserver")
    public void addItem(AddItemRequest request, SafeApiCallback<Boolean> callback);
}
