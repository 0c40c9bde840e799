package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the campus backend stand-in: the campusserver shop.* calls (the shop's record, its
 * application and the seller's verification states, the city and college catalogue of
 * seed-shop.json) and the image service (POST /upload/image stores the bytes, GET /img/<id>
 * serves them).
 */
public class ShopHandlers {
    /** This server's own address (https://localhost:port), for the URLs it hands out. */
    static volatile String base = "https://localhost";

    interface ShopCall {
        Object handle(Call call, JSONObject shop) throws ApiError;
    }

    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("campusserver/shop.getShopInfo", new ApiHandler() {
            @Override
            public Object handle(Call call) throws ApiError {
                JSONObject shop = shop(call);
                JSONObject result = new JSONObject(shop);
                result.put("isAddressCompleted", filled(shop, "userCity") && filled(shop, "userCollege")
                        && filled(shop, "userDormitory") && filled(shop, "userRoom"));
                return result;
            }
        });
        handlers.put("campusserver/shop.createShop", call -> {
            Store.User user = call.requireUser();
            String name = text(call, "shopName", 30, "店铺名称");
            String logo = text(call, "shopLogo", 1000, "店铺头像");
            JSONObject seller = seller(call);
            if (seller.getIntValue("nameVerifyStatus") != 1) {
                throw new ApiError(1002, 0, "not verified", "请先完成实名认证");
            }
            JSONObject shop = new JSONObject();
            shop.put("shopName", name);
            shop.put("shopLogo", logo);
            shop.put("shopNotice", "");
            shop.put("shopCode", "");
            shop.put("shopUrl", base + "/shop/" + user.sellerId);
            shop.put("gradeType", 1);
            shop.put("gradeCount", 1);
            shop.put("gradeScore", 0);
            for (String key : new String[]{"userCity", "userCollege", "userDormitory", "userRoom",
                    "startDeliveryPrice", "deliveryPrice", "freeDeliveryPrice"}) {
                shop.put(key, seller.getString(key) == null ? "" : seller.getString(key));
            }
            shop.put("nameVerifyStatus", seller.getIntValue("nameVerifyStatus"));
            shop.put("cardVerifyStatus", seller.getIntValue("cardVerifyStatus"));
            for (String key : new String[]{"enableWarrant", "directAccount", "defaultPay", "arrivePay"}) {
                shop.put(key, false);
            }
            return call.store.shops.putIfAbsent(user.sellerId, shop) == null;
        });
        put(handlers, "setShopLogo", (call, shop) -> {
            shop.put("shopLogo", text(call, "shopLogo", 1000, "店铺头像"));
            shop.put("shopCode", "");
            return true;
        });
        put(handlers, "setShopName", (call, shop) -> {
            shop.put("shopName", text(call, "shopName", 30, "店铺名称"));
            return true;
        });
        put(handlers, "setShopNotice", (call, shop) -> {
            String notice = call.request.getString("shopNotice");
            shop.put("shopNotice", notice == null ? "" : notice);
            return true;
        });
        put(handlers, "setShopAddress", (call, shop) -> {
            copyAddress(call, shop);
            return true;
        });
        handlers.put("campusserver/shop.submitApplyInfo", call -> {
            JSONObject seller = seller(call);
            copyAddress(call, seller);
            seller.put("applyCode", 1);
            seller.put("desc", "");
            return true;
        });
        handlers.put("campusserver/shop.getApplyStatus", call -> {
            JSONObject seller = seller(call);
            JSONObject result = new JSONObject();
            result.put("applyCode", seller.getIntValue("applyCode"));
            result.put("desc", seller.getString("desc"));
            return result;
        });
        handlers.put("campusserver/shop.openCampusShop", call -> {
            JSONObject seller = seller(call);
            if (seller.getIntValue("applyCode") != 3) {
                return false;
            }
            seller.put("applyCode", 4);
            return true;
        });
        handlers.put("campusserver/shop.getNameVerifyWithDirect", call -> {
            JSONObject seller = seller(call);
            JSONObject result = new JSONObject();
            result.put("status", seller.getIntValue("nameVerifyStatus"));
            result.put("redirectUrl", seller.getString("redirectUrl"));
            result.put("desc", seller.getIntValue("nameVerifyStatus") == 1 ? "已认证" : "未认证");
            return result;
        });
        handlers.put("campusserver/shop.getAllCity", call -> {
            call.requireUser();
            JSONObject cities = new JSONObject(new TreeMap<>(call.store.shopSeed.getJSONObject("cities")));
            JSONArray groups = new JSONArray();
            for (String letter : cities.keySet()) {
                JSONObject group = new JSONObject();
                group.put("firstChar", letter);
                group.put("cities", cities.getJSONArray(letter));
                groups.add(group);
            }
            JSONObject result = new JSONObject();
            result.put("hotCities", call.store.shopSeed.getJSONArray("hotCities"));
            result.put("firstCharCities", groups);
            return result;
        });
        handlers.put("campusserver/shop.getCollegesByCity", call -> {
            call.requireUser();
            JSONArray colleges = call.store.shopSeed.getJSONObject("colleges").getJSONArray(call.request.getString("city"));
            JSONObject result = new JSONObject();
            result.put("colleges", colleges == null ? new ArrayList<>() : colleges);
            return result;
        });
        put(handlers, "getShopCode", (call, shop) -> {
            if (!filled(shop, "shopCode")) {
                String id = "qr-" + call.requireUser().sellerId + "-" + System.currentTimeMillis();
                call.store.images.put(id, qrPicture(shop.getString("shopUrl")));
                shop.put("shopCode", base + "/img/" + id);
            }
            JSONObject result = new JSONObject();
            result.put("shopCode", shop.getString("shopCode"));
            return result;
        });
        put(handlers, "setArrivePay", (call, shop) -> {
            shop.put("arrivePay", call.request.getBooleanValue("arrivePay"));
            return true;
        });
        put(handlers, "setDirectAccount", (call, shop) -> {
            boolean on = call.request.getBooleanValue("directAccount");
            if (on && (shop.getIntValue("nameVerifyStatus") != 1 || shop.getIntValue("cardVerifyStatus") != 1)) {
                throw new ApiError(1003, 0, "not verified", "开通直接到账需先完成实名认证和证件认证");
            }
            shop.put("directAccount", on);
            if (!on) {
                shop.put("defaultPay", false);
            }
            return true;
        });
        put(handlers, "setDefaultPay", (call, shop) -> {
            boolean on = call.request.getBooleanValue("defaultPay");
            if (on && !shop.getBooleanValue("directAccount")) {
                throw new ApiError(1004, 0, "direct account off", "请先开通直接到账");
            }
            shop.put("defaultPay", on);
            return true;
        });
        put(handlers, "setStartDeliveryPrice", (call, shop) -> {
            shop.put("startDeliveryPrice", price(call, "startDeliveryPrice", BigDecimal.ZERO, true, new BigDecimal(9999), 0));
            return true;
        });
        put(handlers, "setDeliveryPrice", (call, shop) -> {
            shop.put("deliveryPrice", price(call, "deliveryPrice", BigDecimal.ZERO, true, new BigDecimal(20), 2));
            return true;
        });
        put(handlers, "setFreeDeliveryPrice", (call, shop) -> {
            shop.put("freeDeliveryPrice", price(call, "freeDeliveryPrice", BigDecimal.ZERO, false, new BigDecimal("9999.99"), 2));
            return true;
        });
        put(handlers, "delFreeDeliveryPrice", (call, shop) -> {
            shop.put("freeDeliveryPrice", "");
            return true;
        });
    }

    private static void put(Map<String, ApiHandler> handlers, String name, ShopCall shopCall) {
        handlers.put("campusserver/shop." + name, call -> {
            JSONObject shop = shop(call);
            synchronized (shop) {
                return shopCall.handle(call, shop);
            }
        });
    }

    private static JSONObject shop(Call call) throws ApiError {
        JSONObject shop = call.store.shops.get(call.requireUser().sellerId);
        if (shop == null) {
            throw new ApiError(1001, 0, "shop not found", "你还没有开店");
        }
        return shop;
    }

    /** The seller's application and verification state: seed-shop.json's entry for the phone, else the defaults. */
    private static JSONObject seller(Call call) throws ApiError {
        Store.User user = call.requireUser();
        return call.store.sellers.computeIfAbsent(user.sellerId, id -> {
            JSONObject state = new JSONObject(new java.util.HashMap<>(call.store.shopSeed.getJSONObject("sellerDefaults")));
            JSONObject shop = call.store.shops.get(id);
            if (shop != null) {
                state.putAll(shop);
            }
            JSONObject seeded = call.store.shopSeed.getJSONObject("sellers").getJSONObject(user.phone);
            if (seeded != null) {
                state.putAll(seeded);
            }
            return state;
        });
    }

    private static void copyAddress(Call call, JSONObject target) throws ApiError {
        for (String key : new String[]{"userCity", "userCollege", "userDormitory", "userRoom"}) {
            target.put(key, text(call, key, 100, "地址"));
        }
        target.put("userLongitude", call.request.getString("userLongitude"));
        target.put("userLatitude", call.request.getString("userLatitude"));
    }

    private static String text(Call call, String key, int max, String label) throws ApiError {
        String value = call.request.getString(key);
        if (value == null || value.trim().isEmpty() || value.length() > max) {
            throw new ApiError(1, 0, "bad " + key, label + "不合法");
        }
        return value.trim();
    }

    /** A price within [min or (min, max] with at most `scale` decimals, as plain text. */
    private static String price(Call call, String key, BigDecimal min, boolean minIncluded, BigDecimal max, int scale) throws ApiError {
        BigDecimal value = call.request.getBigDecimal(key);
        if (value == null || value.compareTo(max) > 0 || value.compareTo(min) < 0
                || (!minIncluded && value.compareTo(min) == 0) || value.stripTrailingZeros().scale() > scale) {
            throw new ApiError(1, 0, "bad " + key, "金额不合法");
        }
        return value.stripTrailingZeros().toPlainString();
    }

    private static boolean filled(JSONObject shop, String key) {
        String value = shop.getString(key);
        return value != null && !value.isEmpty();
    }

    /** A picture standing for the shop link's QR code (no QR encoder here): a frame with the link's hash as cells. */
    private static byte[] qrPicture(String link) {
        BufferedImage image = new BufferedImage(21, 21, BufferedImage.TYPE_BYTE_BINARY);
        int hash = link == null ? 0 : link.hashCode();
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                boolean frame = x == 0 || y == 0 || x == 20 || y == 20;
                image.setRGB(x, y, frame || ((hash >>> ((x * 21 + y) % 32)) & 1) == 1 ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** POST /upload/image: stores the body, answers {"schemeUrl"}; GET /img/<id>: the stored bytes. */
    static void serveImage(Store store, HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.equals("/upload/image") && "POST".equals(exchange.getRequestMethod()) && body.length > 0) {
            String id = UUID.randomUUID().toString();
            store.images.put(id, body);
            JSONObject reply = new JSONObject();
            reply.put("schemeUrl", base + "/img/" + id);
            CampusServer.send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] image = path.startsWith("/img/") ? store.images.get(path.substring(5)) : null;
        if (image == null) {
            CampusServer.send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/" + (path.contains("/qr-") ? "png" : "jpeg"));
        CampusServer.send(exchange, 200, image);
    }
}
