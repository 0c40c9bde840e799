package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the campus backend stand-in: the commonserver calls, the token refresh and the config
 * centre.
 */
public class CommonHandlers {
    static final long TOKEN_TTL_SECONDS = 2 * 60 * 60;

    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("commonserver/login.getTokenRefresh", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                String refreshToken = call.context.getString("refreshToken");
                for (Store.User user : call.store.users.values()) {
                    if (user.refreshToken.equals(refreshToken)) {
                        String token = UUID.randomUUID().toString();
                        call.store.openSession(token, user.userId, TOKEN_TTL_SECONDS);
                        JSONObject info = LoginHandlers.info(call.store, user);
                        JSONObject result = new JSONObject();
                        result.put("userId", user.userId);
                        result.put("sellerId", user.sellerId);
                        result.put("token", token);
                        result.put("refreshToken", user.refreshToken);
                        result.put("info", info);
                        return result;
                    }
                }
                throw new ApiError(21003, 0, "refresh token invalid", "登录状态已失效，请重新登录");
            }
        });
        handlers.put("commonserver/config.getConfig", new ApiHandler() {
            @Override
            public Object handle(Call call) {
                Map<String, Object> result = new TreeMap<>();
                JSONArray keys = call.request.getJSONArray("key");
                synchronized (call.store) {
                    result.putAll(call.store.config);
                    if (keys != null) {
                        result.keySet().retainAll(keys);
                    }
                    result.put("client_key_cache_version", String.valueOf(call.store.configVersion));
                }
                return result;
            }
        });
    }
}
