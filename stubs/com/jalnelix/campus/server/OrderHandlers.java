package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the campus backend stand-in: the campusserver order.* and express.* calls. Orders and
 * express companies start from seed-order.json (next to the main seed); each order is kept as
 * its seed fields, and the fields the screens read (prices, summary, state text and the flags
 * for shipping, closing and logistics) are worked out from them on every answer.
 */
public class OrderHandlers {
    static final int PAGE_SIZE = 10;
    private static final String[][] STATES = {{"unship", "待发货"}, {"unpay", "待付款"}, {"shiped", "已发货"},
            {"finish", "已完成"}, {"refund", "退款中"}, {"close", "已关闭"}};

    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final JSONArray companies;

    private OrderHandlers(JSONObject seed) {
        JSONArray list = seed.getJSONArray("orders");
        for (int i = 0; i < list.size(); i++) {
            orders.put(list.getJSONObject(i).getString("orderId"), list.getJSONObject(i));
        }
        companies = seed.getJSONArray("expressCompanies");
    }

    static OrderHandlers register(Map<String, ApiHandler> handlers, Store store) throws IOException {
        final OrderHandlers o = new OrderHandlers(JSON.parseObject(Store.seedText(
                Paths.get(store.seedFile).resolveSibling("seed-order.json"))));
        handlers.put("campusserver/order.queryUserOrderList", call -> o.list(call.requireUser().sellerId, call.request));
        handlers.put("campusserver/order.queryOrderDetail", call -> o.show(o.find(call, "queryOrderDetail")));
        handlers.put("campusserver/order.closeOrderBySeller", call -> o.close(o.find(call, "closeOrderBySeller")));
        handlers.put("campusserver/order.deliverOrderBySeller", call -> o.deliver(o.find(call, "deliverOrderBySeller"), call.request));
        handlers.put("campusserver/express.queryExpressCompanyList", call -> {
            call.requireUser();
            return o.companies;
        });
        return o;
    }

    /** The seller's orders of one type ("all": any) and state, newest first, by pages of ten from page 1. */
    synchronized List<JSONObject> list(String sellerId, JSONObject request) throws ApiError {
        int page = request.getIntValue("page") < 1 ? 1 : request.getIntValue("page");
        int pageSize = request.getIntValue("pageSize") < 1 ? PAGE_SIZE : request.getIntValue("pageSize");
        List<JSONObject> found = matching(sellerId, request.getString("orderType"), request.getString("orderStatus"));
        found.sort((a, b) -> b.getString("orderCreateTime").compareTo(a.getString("orderCreateTime")));
        List<JSONObject> result = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            result.add(show(found.get(i)));
        }
        return result;
    }

    /** The seller's orders of one type ("all": any) and state, as the lists and home's badges count them. */
    synchronized List<JSONObject> matching(String sellerId, String type, String status) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (sellerId.equals(order.getString("sellerId")) && status != null && status.equals(order.getString("orderStatus"))
                    && ("all".equals(type) || order.getString("orderType").equals(type))) {
                found.add(order);
            }
        }
        return found;
    }

    synchronized JSONObject find(Call call, String api) throws ApiError {
        String sellerId = call.requireUser().sellerId;
        JSONObject order = orders.get(call.request.getString("orderId"));
        if (order == null || !order.getString("sellerId").equals(sellerId)) {
            throw new ApiError(1201, 0, api + ": no order " + call.request.getString("orderId"), "订单不存在");
        }
        return order;
    }

    synchronized Boolean close(JSONObject order) throws ApiError {
        String status = order.getString("orderStatus");
        if (!"unpay".equals(status) && !"unship".equals(status)) {
            throw new ApiError(1202, 0, "order " + status, "该订单不能关闭");
        }
        order.put("orderStatus", "close");
        order.put("orderUpdateTime", now("yyyy-MM-dd HH:mm:ss"));
        return true;
    }

    /** Cash on delivery ends as finished, the others as shipped; "no logistics" is type 0 with no number. */
    synchronized Boolean deliver(JSONObject order, JSONObject request) throws ApiError {
        if (!"unship".equals(order.getString("orderStatus"))) {
            throw new ApiError(1203, 0, "order " + order.getString("orderStatus"), "该订单不能发货");
        }
        int type = request.getIntValue("expressType");
        String number = request.getString("expressNo");
        String company = null;
        if (type != 0) {
            for (int i = 0; i < companies.size(); i++) {
                JSONObject c = companies.getJSONObject(i);
                if (c.getIntValue("expressType") == type && c.getIntValue("expressCode") == request.getIntValue("expressCode")) {
                    company = c.getString("expressTypeDesc");
                }
            }
            if (company == null) {
                throw new ApiError(1204, 0, "no express company " + type, "请选择物流公司");
            }
            if (number == null || number.trim().isEmpty()) {
                throw new ApiError(1205, 0, "no express number", "请填写快递单号");
            }
        }
        order.put("orderStatus", "cod".equals(order.getString("orderType")) ? "finish" : "shiped");
        order.put("orderShipTime", now("yyyy-MM-dd HH:mm:ss"));
        order.put("expressType", type);
        order.put("expressCode", request.getIntValue("expressCode"));
        order.put("expressTypeDesc", company);
        order.put("expressNumber", type == 0 ? "" : number);
        return true;
    }

    /** The order as the screens read it (OrderDetail). */
    JSONObject show(JSONObject seed) {
        JSONObject order = new JSONObject(new LinkedHashMap<>(seed));
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        int quantity = 0;
        for (int i = 0; i < seed.getJSONArray("items").size(); i++) {
            JSONObject item = new JSONObject(new LinkedHashMap<>(seed.getJSONArray("items").getJSONObject(i)));
            BigDecimal sum = new BigDecimal(item.getString("itemSkuPrice")).multiply(BigDecimal.valueOf(item.getIntValue("itemSkuQuantity")));
            item.put("itemSkuTotalPrice", sum.toPlainString());
            item.put("totalPrice", sum.toPlainString());
            item.put("quantity", String.valueOf(item.getIntValue("itemSkuQuantity")));
            items.add(item);
            total = total.add(sum);
            quantity += item.getIntValue("itemSkuQuantity");
        }
        JSONObject first = items.getJSONObject(0);
        order.put("items", items);
        order.put("quantity", String.valueOf(quantity));
        order.put("totalPrice", total.toPlainString());
        order.put("orderRealPay", total.subtract(money(seed, "discountPrice")).add(money(seed, "expressFee")).toPlainString());
        order.put("orderDesc", first.getString("itemTitle") + (items.size() > 1 ? " 等" + quantity + "件商品" : ""));
        order.put("orderHeadImage", first.getString("itemHeadImage"));
        String status = seed.getString("orderStatus");
        for (String[] state : STATES) {
            if (state[0].equals(status)) {
                order.put("orderStatusDesc", state[1]);
            }
        }
        order.put("orderCanShip", "unship".equals(status));
        order.put("orderCanClose", "unship".equals(status) || "unpay".equals(status));
        boolean express = seed.getIntValue("expressType") != 0;
        order.put("expressType", seed.getIntValue("expressType"));
        order.put("displayExpress", express && ("shiped".equals(status) || "finish".equals(status)));
        if (express) {
            order.put("expressUrl", "https://localhost/express?no=" + seed.getString("expressNumber"));
            order.put("latestExpressContent", seed.getString("expressTypeDesc") + " 已揽收，单号 " + seed.getString("expressNumber"));
            String shipped = seed.getString("orderShipTime");
            order.put("latestExpressDay", shipped.substring(0, 10));
            order.put("latestExpressTime", shipped.substring(11, 16));
        }
        return order;
    }

    private static BigDecimal money(JSONObject order, String key) {
        String value = order.getString(key);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
