package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the campus backend stand-in: the sign-in service (not rebuilt here). A phone number signs
 * in as its user, or as a new user with no shop, without a message code; the user-info refresh
 * and the logout act on the signed-in user.
 */
public class LoginHandlers {
    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("commonserver/login.phoneLogin", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                String phone = call.request.getString("phone");
                if (phone == null || phone.isEmpty()) {
                    throw new ApiError(1, 0, "phone required", "请输入手机号");
                }
                Store.User user = null;
                synchronized (call.store) {
                    for (Store.User u : call.store.users.values()) {
                        if (phone.equals(u.phone)) {
                            user = u;
                        }
                    }
                    if (user == null) {
                        user = new Store.User();
                        user.userId = "u" + (call.store.users.size() + 1);
                        user.sellerId = "s" + (call.store.users.size() + 1);
                        user.refreshToken = UUID.randomUUID().toString();
                        user.phone = phone;
                        call.store.users.put(user.userId, user);
                    }
                }
                String token = UUID.randomUUID().toString();
                call.store.openSession(token, user.userId, CommonHandlers.TOKEN_TTL_SECONDS);
                return account(call.store, user, token);
            }
        });
        handlers.put("commonserver/login.getUserInfo", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                return account(call.store, call.requireUser(), call.context.getString("token"));
            }
        });
        handlers.put("commonserver/login.logout", new ApiHandler() {
            @Override
            public Object handle(Call call) {
                String userId = call.request.getString("userId");
                call.store.sessions.values().removeIf(session -> session.userId.equals(userId));
                return true;
            }
        });
    }

    /** The account as the app's LoginResponse reads it; info.isShop says whether the shop exists. */
    static JSONObject account(Store store, Store.User user, String token) {
        JSONObject info = info(store, user);
        JSONObject cookie = new JSONObject();
        cookie.put("domain", "localhost");
        cookie.put("name", "token");
        cookie.put("value", token);
        JSONObject phone = new JSONObject();
        phone.put("phone", user.phone);
        JSONObject result = new JSONObject();
        result.put("userId", user.userId);
        result.put("sellerId", user.sellerId);
        result.put("token", token);
        result.put("refreshToken", user.refreshToken);
        result.put("cookie", new JSONArray().fluentAdd(cookie));
        result.put("user", phone);
        result.put("info", info);
        result.put("rawInfo", info.toJSONString());
        return result;
    }

    static JSONObject info(Store store, Store.User user) {
        JSONObject shop = store.shops.get(user.sellerId);
        JSONObject info = new JSONObject();
        info.put("sellerId", user.sellerId);
        info.put("shopName", shop == null ? "" : shop.getString("shopName"));
        info.put("shopLogo", shop == null ? "" : shop.getString("shopLogo"));
        info.put("isShop", String.valueOf(shop != null));
        return info;
    }
}
