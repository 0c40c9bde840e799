package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the campus backend, which can't be had here: an HTTPS server on localhost that
 * speaks the app's API wire format and keeps its state in memory (see Store).
 * <p>
 * Start: java -cp <classpath> com.jalnelix.campus.server.CampusServer port keystore password seedFile
 * (the keystore is made for the run by keytool). It prints "ready" once listening.
 * <ul>
 * <li>POST /&lt;host&gt;/&lt;scope&gt;/&lt;name&gt;/&lt;version&gt;: body {"context":…,"request":…}, sent
 * gzipped when x-gzip is 1 and checked against x-checksum (MD5 hex) when present; x-signkey bodies
 * are taken as sent (no cipher). The reply is {"status":{code,subCode,message,description},
 * "result":…}, gzipped over 150 bytes, with x-checksum and the config version in X-ConfVer. The
 * handler is found by "scope/name" (ShopHandlers, CommonHandlers, LoginHandlers, HomeHandlers, GoodsHandlers, CustomerHandlers; each screen adds its own).</li>
 * <li>POST /d: HTTP DNS. The body lists hosts, comma-separated; each is resolved with this
 * machine's resolver: {"code":2000,"result":[{"host","ips":[{"ip"}],"ttl"}]}, signed with X-H-Sign
 * = MD5("HttpDns"+timestamp+body) like the requests.</li>
 * <li>POST /ut/collect: one WDUT/WDPT record, kept in Store.statRecords; answered {}.</li>
 * <li>POST /admin/config: a JSON object of config keys to set; raises the config version.</li>
 * <li>GET /update/&lt;file&gt;: the update package the apk_update / apk_ab_update keys name.</li>
 * </ul>
 */
public class CampusServer {
    static final int GZIP_OVER = 150;
    static final int DNS_TTL_SECONDS = 600;

    final Store store;
    final Map<String, ApiHandler> handlers = new HashMap<>();

    CampusServer(Store store) throws IOException {
        this.store = store;
        ShopHandlers.register(handlers);
        CommonHandlers.register(handlers);
        LoginHandlers.register(handlers);
        GoodsHandlers.register(handlers);
        HomeHandlers.register(handlers, store, OrderHandlers.register(handlers, store));
        CustomerHandlers.register(handlers);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ShopHandlers.base = "https://localhost:" + port;
        final CampusServer server = new CampusServer(new Store(args[3]));
        // Replies go out as headers then body: without TCP_NODELAY each body waits ~40 ms for the
        // client's delayed ACK, and the stand-in falls behind a stream of WDUT records.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        https.start();
        System.out.println("ready");
        System.out.flush();
    }

    void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/d")) {
                serveDns(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") || path.startsWith("/img/")) {
                ShopHandlers.serveImage(store, exchange, path, body);
            } else if (path.startsWith("/update/")) {
                CommonHandlers.serveUpdate(store, exchange, path);
            } else if (path.equals("/admin/config")) {
                store.setConfig(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ut/collect")) {
                store.statRecords.add(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                serveApi(exchange, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    void serveApi(HttpExchange exchange, String path, byte[] body) throws Exception {
        String[] parts = path.split("/");
        if (parts.length != 5) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String checksum = exchange.getRequestHeaders().getFirst("x-checksum");
        if (checksum != null && !checksum.equalsIgnoreCase(md5(body, false))) {
            send(exchange, 400, "checksum mismatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("1".equals(exchange.getRequestHeaders().getFirst("x-gzip"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        JSONObject envelope = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        JSONObject status = new JSONObject();
        Object result = null;
        ApiHandler handler = handlers.get(parts[2] + "/" + parts[3]);
        try {
            if (handler == null) {
                throw new ApiError(404, 0, "no such api " + parts[2] + "/" + parts[3], "系统开小差");
            }
            result = handler.handle(new Call(store, envelope.getJSONObject("context"), envelope.getJSONObject("request")));
            status.put("code", 0);
            status.put("message", "OK");
        } catch (ApiError error) {
            status.put("code", error.code);
            status.put("subCode", error.subCode);
            status.put("message", error.getMessage());
            status.put("description", error.description);
        }
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        reply.put("result", result);
        byte[] bytes = JSON.toJSONBytes(reply, SerializerFeature.WriteMapNullValue);
        if (bytes.length > GZIP_OVER) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            bytes = out.toByteArray();
            exchange.getResponseHeaders().set("x-gzip", "1");
        }
        exchange.getResponseHeaders().set("x-checksum", md5(bytes, false));
        exchange.getResponseHeaders().set("X-ConfVer", String.valueOf(store.configVersion));
        send(exchange, 200, bytes);
    }

    void serveDns(HttpExchange exchange, String hosts) throws Exception {
        JSONArray domains = new JSONArray();
        for (String host : hosts.split(",")) {
            host = host.trim();
            if (host.isEmpty()) continue;
            JSONArray ips = new JSONArray();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (address instanceof Inet4Address) {
                        JSONObject ip = new JSONObject();
                        ip.put("ip", address.getHostAddress());
                        ips.add(ip);
                    }
                }
            } catch (IOException unknownHost) {
                // answered with no ips
            }
            JSONObject domain = new JSONObject();
            domain.put("host", host);
            domain.put("ips", ips);
            domain.put("ttl", DNS_TTL_SECONDS);
            domains.add(domain);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 2000);
        reply.put("result", domains);
        String text = reply.toJSONString();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        exchange.getResponseHeaders().set("X-H-Timestamp", timestamp);
        exchange.getResponseHeaders().set("X-H-Sign", md5(("HttpDns" + timestamp + text).getBytes(StandardCharsets.UTF_8), true));
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data, boolean upperCase) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
