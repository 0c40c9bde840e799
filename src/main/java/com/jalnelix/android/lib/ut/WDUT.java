package com.jalnelix.android.lib.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.bean.event.UtEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics recorder. Each event, click, page view and user change becomes one JSON record
 * (with the app key, the current user and page) that is written to the log under "WDUT" and, once
 * init has given a configuration, posted to its collector URL on a background thread. A collector
 * that does not answer only costs a log line.
 */
public class WDUT {
    private static final String TAG = "WDUT";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private static StatConfiguration configuration;
    private static String userId;
    private static String page;
    private static long pageStart;
    private static final Map<String, String> pageProperties = new HashMap<>();

    public static void init(StatConfiguration config) {
        configuration = config;
    }

    public static void commitEvent(UtEvent event) {
        try {
            commit("event", event.toJson());
        } catch (JSONException e) {
            Log.w(TAG, "bad event " + event, e);
        }
    }

    public static void commitClickEvent(String name) {
        commit("click", put(new JSONObject(), "name", name));
    }

    /** Properties of the page now shown; they go out with its page view when it is left. */
    public static synchronized void updatePageProperties(Map<String, String> properties) {
        if (properties != null) {
            pageProperties.putAll(properties);
        }
    }

    public static synchronized void pageAppear(String name) {
        page = name;
        pageStart = System.currentTimeMillis();
        pageProperties.clear();
    }

    public static synchronized void pageDisappear(String name) {
        if (name == null || !name.equals(page)) {
            return;
        }
        JSONObject record = put(new JSONObject(), "duration", System.currentTimeMillis() - pageStart);
        put(record, "properties", new JSONObject(pageProperties));
        commit("page", record);
        page = null;
        pageProperties.clear();
    }

    public static void userLogin(String id, String phone) {
        userId = id;
        commit("login", new JSONObject());
    }

    public static void userLogout() {
        commit("logout", new JSONObject());
        userId = null;
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a NaN number or a null key is refused
        }
        return json;
    }

    private static synchronized void commit(String type, JSONObject record) {
        put(record, "type", type);
        put(record, "user", userId);
        put(record, "page", page);
        put(record, "time", System.currentTimeMillis());
        StatConfiguration config = configuration;
        if (config != null) {
            put(record, "appKey", config.appKey);
        }
        final String body = record.toString();
        Log.i(TAG, body);
        if (config == null || config.collectorUrl == null || config.collectorUrl.isEmpty()) {
            return;
        }
        final String url = config.collectorUrl;
        sender.execute(() -> post(url, body));
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Read the reply to its end and leave the connection open: it goes back to the
            // keep-alive cache for the next record (disconnect would make each one a new handshake).
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[512];
                while (in != null && in.read(buffer) != -1) {
                }
            }
            if (code / 100 != 2) {
                Log.w(TAG, "collector answered " + code);
            }
        } catch (Exception e) {
            Log.w(TAG, "collector not reached: " + e);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
