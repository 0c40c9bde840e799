/*
 * Builds LogoutRequest objects through one shared builder: userId lives in the single instance and
 * is copied into each new request by build.
 */
package com.jalnelix.login.d.a;

import android.content.Context;

import com.jalnelix.login.d.LogoutRequest;

public class LogoutRequestBuilder {
    private static final LogoutRequestBuilder instance = new LogoutRequestBuilder();
    private String userId;

    public static LogoutRequestBuilder getInstance() {
        return instance;
    }

    /** The call goes through the API layer, which has its own context. */
    public LogoutRequestBuilder context(Context context) {
        return this;
    }

    /**
     * The value stays in the shared instance until it is set again, so a later build without this
     * call reuses it.
     */
    public LogoutRequestBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public LogoutRequest build() {
        LogoutRequest request = new LogoutRequest();
        request.userId = userId;
        return request;
    }
}
