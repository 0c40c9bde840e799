package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the campus backend stand-in: the home screen's calls (shop.getShopHomeInfo,
 * shop.setShopStatus) and the feedback call. Seed: seed-home.json
 * beside seed.json, per seller today's orders, visitors and headlines, plus a further account.
 */
public class HomeHandlers {
    /** Home data by seller id: today's "orders" [{total}], "todayUv", "headlines". */
    private final Map<String, JSONObject> home = new ConcurrentHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();

    /** The unshipped badges count the seller's orders in OrderHandlers, as the lists they open hold them. */
    static void register(Map<String, ApiHandler> handlers, Store store, OrderHandlers orderHandlers) {
        final HomeHandlers state = new HomeHandlers();
        try {
            JSONObject seed = JSON.parseObject(Store.seedText(Paths.get(store.seedFile).resolveSibling("seed-home.json")));
            JSONArray users = seed.getJSONArray("users");
            for (int i = 0; i < users.size(); i++) {
                Store.User user = users.getObject(i, Store.User.class);
                store.users.put(user.userId, user);
            }
            JSONObject shops = seed.getJSONObject("shops");
            for (String sellerId : shops.keySet()) {
                store.shops.put(sellerId, shops.getJSONObject(sellerId));
            }
            JSONObject homes = seed.getJSONObject("home");
            for (String sellerId : homes.keySet()) {
                state.home.put(sellerId, homes.getJSONObject(sellerId));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("campusserver/shop.getShopHomeInfo", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                Store.User user = call.requireUser();
                JSONObject shop = shop(call.store, user);
                JSONObject data = state.home.get(user.sellerId);
                JSONObject result = new JSONObject();
                result.put("shopName", shop.getString("shopName"));
                result.put("shopLogo", shop.getString("shopLogo"));
                result.put("gradeType", shop.getIntValue("gradeType"));
                result.put("gradeCount", shop.getIntValue("gradeCount"));
                result.put("shopStatus", shop.getIntValue("shopStatus"));
                BigDecimal gmv = BigDecimal.ZERO.setScale(2);
                JSONArray orders = data == null ? new JSONArray() : data.getJSONArray("orders");
                for (int i = 0; i < orders.size(); i++) {
                    gmv = gmv.add(orders.getJSONObject(i).getBigDecimal("total"));
                }
                result.put("todayGmv", gmv.toPlainString());
                result.put("todayOrderCnt", String.valueOf(orders.size()));
                result.put("todayUv", data == null ? "0" : data.getString("todayUv"));
                result.put("waitDeliverCnt", orderHandlers.matching(user.sellerId, "selfSupport", "unship").size());
                result.put("arrivePayWaitDeliverCnt", orderHandlers.matching(user.sellerId, "cod", "unship").size());
                result.put("headlineList", data == null ? new JSONArray() : data.getJSONArray("headlines"));
                return result;
            }
        });
        // 0 opens, 1 closes; opening a shop whose owner's name is not verified is refused (false).
        handlers.put("campusserver/shop.setShopStatus", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                JSONObject shop = shop(call.store, call.requireUser());
                Integer status = call.request.getInteger("status");
                if (status == null || (status != 0 && status != 1)) {
                    throw new ApiError(1, 0, "status must be 0 or 1", "参数错误");
                }
                if (status == 0 && shop.getIntValue("nameVerifyStatus") != 1) {
                    return false;
                }
                shop.put("shopStatus", status);
                return true;
            }
        });
        handlers.put("commonserver/feedback.submit", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                Store.User user = call.requireUser();
                String content = call.request.getString("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new ApiError(1, 0, "content required", "请输入反馈内容");
                }
                JSONObject entry = new JSONObject(call.request);
                entry.put("userId", user.userId);
                synchronized (state.feedback) {
                    state.feedback.add(entry);
                }
                return true;
            }
        });
    }

    private static JSONObject shop(Store store, Store.User user) throws ApiError {
        JSONObject shop = store.shops.get(user.sellerId);
        if (shop == null) {
            throw new ApiError(1001, 0, "shop not found", "你还没有开店");
        }
        return shop;
    }
}
