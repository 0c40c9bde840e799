package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the campus backend stand-in: the commonserver calls, the token refresh, the config
 * centre and the update package (GET /update/…).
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

    /**
     * GET /update/&lt;file&gt;: the package an apk_update / apk_ab_update config entry names by its
     * apkUrl, made here as a zip holding its versionName (no build of the app is here); else 404.
     */
    static void serveUpdate(Store store, HttpExchange exchange, String path) throws IOException {
        for (String key : new String[]{"apk_update", "apk_ab_update"}) {
            Object value;
            synchronized (store) {
                value = store.config.get(key);
            }
            JSONObject entry = value == null ? null : JSON.parseObject(value.toString());
            if (entry != null && String.valueOf(entry.getString("apkUrl")).endsWith(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("version"));
                    zip.write(String.valueOf(entry.getString("versionName")).getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                CampusServer.send(exchange, 200, out.toByteArray());
                return;
            }
        }
        CampusServer.send(exchange, 404, new byte[0]);
    }
}
