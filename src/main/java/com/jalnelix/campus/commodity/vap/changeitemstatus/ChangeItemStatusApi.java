/*
 * Declares the remote call item.chageItemStatus in scope campusserver; ChangeItemStatusService
 * obtains its implementation from VapManager and gets a Boolean back through SafeApiCallback.
 */
package com.jalnelix.campus.commodity.vap.changeitemstatus;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

/**
 * ===================================
 * <p/>
 * 功能描述:改变商品状态Api
 * <p/>
 * ===================================
 */
public interface ChangeItemStatusApi {

    @Api(name = "item.chageItemStatus", scope = "campusserver", version = "1.0")
    void changeItemStatus(ChangeItemStatusRequest request, SafeApiCallback<Boolean> callback);
}
