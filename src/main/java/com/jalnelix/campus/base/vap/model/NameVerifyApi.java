/*
 * Declares the name-verification remote call, mapped by @Api to a server method, and delivers a
 * VerifyStatusResponse through SafeApiCallback.
 */
package com.jalnelix.campus.base.vap.model;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

public interface NameVerifyApi {
    Object LOCK = new Object();

    @Api(name = "shop.getNameVerifyWithDirect",scope = "campusserver",version = "1.0")
    public void getNameVerifyWithDirect(Object unused, SafeApiCallback<VerifyStatusResponse> callback);
}
