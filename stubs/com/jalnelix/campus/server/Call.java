package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the campus backend stand-in: one decoded call, its "context" and "request" objects.
 */
public class Call {
    final Store store;
    final JSONObject context;
    final JSONObject request;

    Call(Store store, JSONObject context, JSONObject request) {
        this.store = store;
        this.context = context == null ? new JSONObject() : context;
        this.request = request == null ? new JSONObject() : request;
    }

    /**
     * The signed-in user of the context's token: no token is code 2/30, an expired one 2/31 (the
     * client refreshes it), one the server never issued or has replaced 21003 (signed out).
     */
    Store.User requireUser() throws ApiError {
        String token = context.getString("token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(2, 30, "not logged in", "请先登录");
        }
        Store.Session session = store.sessions.get(token);
        if (session == null) {
            throw new ApiError(21003, 0, "token invalid", "登录状态已失效，请重新登录");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(2, 31, "token expired", null);
        }
        return store.users.get(session.userId);
    }
}
