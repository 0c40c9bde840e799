package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the campus backend stand-in: the campusserver custom.* calls. A seller's customers are
 * the buyers of its orders (seed-customer.json, next to the seed file; order dates are days before
 * now). A customer is new while the first order is under 7 days old and silent once the last one
 * is 30 days old or more.
 */
public class CustomerHandlers {
    static final int NEW_DAYS = 7;
    static final int SILENT_DAYS = 30;
    static final long DAY = 24L * 3600 * 1000;

    private static JSONArray buyers;

    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("campusserver/custom.queryCustomList", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                String sellerId = call.requireUser().sellerId;
                String type = call.request.getString("customQueryType");
                int page = Math.max(1, parse(call.request.getString("page"), 1));
                int size = Math.max(1, parse(call.request.getString("pageSize"), 20));
                List<JSONObject> matching = new ArrayList<>();
                for (JSONObject buyer : buyers(call.store, sellerId)) {
                    int first = firstDay(buyer), last = lastDay(buyer);
                    if ("all".equals(type) || ("new_custom".equals(type) && first < NEW_DAYS)
                            || ("silent_custom".equals(type) && last >= SILENT_DAYS)) {
                        matching.add(buyer);
                    }
                }
                matching.sort(Comparator.comparingInt(CustomerHandlers::lastDay));
                JSONArray result = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
                    JSONObject buyer = matching.get(i);
                    JSONObject firstOrder = orders(buyer).get(orders(buyer).size() - 1);
                    JSONObject row = new JSONObject();
                    row.put("buyerId", buyer.getString("buyerId"));
                    row.put("sellerId", sellerId);
                    row.put("nickName", buyer.getString("nickName"));
                    row.put("userImgUrl", buyer.getString("userImgUrl"));
                    row.put("buyerTradeCount", orders(buyer).size());
                    row.put("lastTradeDiffDay", lastDay(buyer));
                    row.put("lastTradeTime", date(lastDay(buyer)));
                    row.put("firstOrderTradeSum", firstOrder.getString("pay"));
                    row.put("firstTradeOrderSource", firstOrder.getString("source"));
                    result.add(row);
                }
                return result;
            }
        });
        handlers.put("campusserver/custom.queryCustomDetail", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                String sellerId = call.requireUser().sellerId;
                String buyerId = call.request.getString("buyerId");
                for (JSONObject buyer : buyers(call.store, sellerId)) {
                    if (buyer.getString("buyerId").equals(buyerId)) {
                        return detail(buyer);
                    }
                }
                throw new ApiError(1002, 0, "no such customer " + buyerId, "顾客不存在");
            }
        });
    }

    private static JSONObject detail(JSONObject buyer) {
        List<JSONObject> orders = orders(buyer);
        double sum = 0, max = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JSONObject order : orders) {
            double pay = Double.parseDouble(order.getString("pay"));
            sum += pay;
            max = Math.max(max, pay);
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                counts.merge(item.getString("itemId"), item.getIntValue("count"), Integer::sum);
                names.put(item.getString("itemId"), item.getString("itemName"));
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray favorites = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject favorite = new JSONObject();
            favorite.put("rank", String.valueOf(i + 1));
            favorite.put("itemId", ranked.get(i).getKey());
            favorite.put("itemName", names.get(ranked.get(i).getKey()));
            favorite.put("buyCnt", String.valueOf(ranked.get(i).getValue()));
            favorites.add(favorite);
        }
        JSONObject result = new JSONObject();
        result.put("buyerId", buyer.getString("buyerId"));
        result.put("buyerNickName", buyer.getString("nickName"));
        result.put("buyerTrueName", buyer.getString("trueName"));
        result.put("buyerTelephone", buyer.getString("telephone"));
        result.put("buyerWechatName", buyer.getString("wechatName"));
        result.put("userImgUrl", buyer.getString("userImgUrl"));
        result.put("orderCount", String.valueOf(orders.size()));
        result.put("maxOrderPrice", money(max));
        result.put("payMoneySum", money(sum));
        result.put("payMoneyPerOrder", money(sum / orders.size()));
        result.put("itemCategoryCnt", String.valueOf(counts.size()));
        result.put("lastBuyTime", date(lastDay(buyer)));
        result.put("favoriteItemList", favorites);
        return result;
    }

    private static synchronized List<JSONObject> buyers(Store store, String sellerId) throws ApiError {
        if (buyers == null) {
            try {
                buyers = JSON.parseObject(Store.seedText(Paths.get(store.seedFile)
                        .resolveSibling("seed-customer.json"))).getJSONArray("buyers");
            } catch (IOException e) {
                throw new ApiError(500, 0, "seed-customer.json: " + e, "系统开小差");
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < buyers.size(); i++) {
            if (buyers.getJSONObject(i).getString("sellerId").equals(sellerId)) {
                list.add(buyers.getJSONObject(i));
            }
        }
        return list;
    }

    /** The buyer's orders, most recent first. */
    private static List<JSONObject> orders(JSONObject buyer) {
        List<JSONObject> orders = buyer.getJSONArray("orders").toJavaList(JSONObject.class);
        orders.sort(Comparator.comparingInt(o -> o.getIntValue("daysAgo")));
        return orders;
    }

    private static int lastDay(JSONObject buyer) {
        return orders(buyer).get(0).getIntValue("daysAgo");
    }

    private static int firstDay(JSONObject buyer) {
        return orders(buyer).get(orders(buyer).size() - 1).getIntValue("daysAgo");
    }

    private static String date(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    private static String money(double value) {
        return String.format(Locale.US, "¥%.2f", value);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
