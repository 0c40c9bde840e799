package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Part of the campus backend stand-in: the campusserver shop.* calls.
 */
public class ShopHandlers {
    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("campusserver/shop.getShopInfo", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                Store.User user = call.requireUser();
                JSONObject shop = call.store.shops.get(user.sellerId);
                if (shop == null) {
                    throw new ApiError(1001, 0, "shop not found", "你还没有开店");
                }
                JSONObject result = new JSONObject(shop);
                result.put("isAddressCompleted", filled(shop, "userCity") && filled(shop, "userCollege")
                        && filled(shop, "userDormitory") && filled(shop, "userRoom"));
                return result;
            }
        });
    }

    private static boolean filled(JSONObject shop, String key) {
        String value = shop.getString(key);
        return value != null && !value.isEmpty();
    }
}
