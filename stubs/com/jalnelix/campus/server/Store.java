package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the campus backend stand-in: all state, in memory, starting from the seed file, whose
 * "pictures" (id: colour) are made at start and served as /img/<id>.
 */
public class Store {
    public static class User {
        public String userId;
        public String sellerId;
        public String refreshToken;
        public String phone;
    }

    static class Session {
        String userId;
        long expiresAt;
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Shops by seller id, in the fields of the shop calls' results. */
    final Map<String, JSONObject> shops = new ConcurrentHashMap<>();
    final Map<String, Object> config = new TreeMap<>();
    /** Shop calls: the seed-shop.json beside the seed file, state per seller before and beside the shop, uploaded images. */
    final JSONObject shopSeed;
    final Map<String, JSONObject> sellers = new ConcurrentHashMap<>();
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Goods and categories by seller id (GoodsHandlers, from seed-goods.json). */
    final Map<String, GoodsHandlers.Goods> goods;
    /** The WDUT/WDPT records posted to /ut/collect, as sent. */
    final List<String> statRecords = Collections.synchronizedList(new ArrayList<>());
    long configVersion = 1;
    /** The seed file; each part's own seed (seed-<part>.json) sits next to it. */
    final String seedFile;

    Store(String seedFile) throws IOException {
        this.seedFile = seedFile;
        JSONObject seed = JSON.parseObject(seedText(Paths.get(seedFile)));
        JSONObject pictures = seed.getJSONObject("pictures");
        for (String id : pictures.keySet()) {
            images.put(id, solidPicture(Integer.parseInt(pictures.getString(id), 16)));
        }
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            User user = users.getObject(i, User.class);
            this.users.put(user.userId, user);
        }
        JSONArray sessions = seed.getJSONArray("sessions");
        for (int i = 0; i < sessions.size(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            openSession(s.getString("token"), s.getString("userId"), s.getLongValue("ttlSeconds"));
        }
        JSONObject shops = seed.getJSONObject("shops");
        for (String sellerId : shops.keySet()) {
            this.shops.put(sellerId, shops.getJSONObject(sellerId));
        }
        config.putAll(seed.getJSONObject("config"));
        shopSeed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile).resolveSibling("seed-shop.json")), StandardCharsets.UTF_8));
        goods = GoodsHandlers.load(Paths.get(seedFile).resolveSibling("seed-goods.json"));
    }

    /** A seed file's text, each "${img}" the image service's address (ShopHandlers.base, set before the store). */
    static String seedText(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${img}", ShopHandlers.base + "/img/");
    }

    /** A seeded picture: a plain square of one colour, as PNG. */
    private static byte[] solidPicture(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void openSession(String token, String userId, long ttlSeconds) {
        Session session = new Session();
        session.userId = userId;
        session.expiresAt = System.currentTimeMillis() + ttlSeconds * 1000;
        sessions.put(token, session);
    }

    synchronized void setConfig(Map<String, Object> values) {
        config.putAll(values);
        configVersion++;
    }
}
