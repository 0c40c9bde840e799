package com.qualator.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.qualator.configcenter.ConfigCenter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The offline web apps from the app's start: hybridInfo on the campus stand-in lists zips that a
 * local HTTP server serves; the start's delayed init (the first screen after the splash) starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoenixManagerTest {
    private static final String CSS = "body{color:red}";
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static HttpServer server;
    private final Application app = AppStart.app();
    private File root;

    @Before
    public void serveZips() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body = zips.get(path);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
                hits.merge(path, 1, Integer::sum);
            });
            server.start();
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Starts the app with hybridInfo set on the stand-in, up to the first screen after the splash. */
    private void start(String hybridInfo) throws Exception {
        StandIn.start(app);
        StandIn.setConfig(new JSONObject().put("hybridInfo", hybridInfo).put("hybridSwitch", "{\"useLocal\":true}").toString());
        AppStart.launch();
        // the login screen the splash opens: its showing runs the delayed init
        Robolectric.buildActivity(WdLoginActivity.class).setup();
        // the config centre starts once per test JVM: a process's start-up fetch of the whole config is asked for here
        Thread.sleep(600);
        ConfigCenter.getInstance().requestConfig(null, null);
        root = new File(PhoenixConfig.getInstance(app).getRootDir());
    }

    /**
     * The listed app is fetched, checked and unpacked; a page's plain file comes from it, a script
     * needing the hidden key does not. A zip with a wrong md5 is removed; a failed download is
     * tried again with the next config.
     */
    @Test
    public void startInstallsTheListedAppsAndServesTheirPlainFiles() throws Exception {
        zip("bad");
        String info = "{\"online\":[" + item("demo", md5(zip("demo"))) + "," + item("bad", "0") + ","
                + item("late", md5(zip("late"))) + "]}";
        byte[] late = zips.remove("/late.zip");
        start(info);
        WebView webView = new WebView(app);
        String css = "https://h5.example/demo/index.css?v=2";
        WebResourceResponse[] response = new WebResourceResponse[1];
        InterceptorRegistry registry = InterceptorRegistry.getInstance(app);
        assertTrue(StandIn.await(() -> (response[0] = registry.intercept(webView, css, request(css))) != null));
        assertEquals("text/css", response[0].getMimeType());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b; (b = response[0].getData().read()) != -1; ) {
            data.write(b);
        }
        assertEquals(CSS, data.toString("UTF-8"));
        String js = "https://h5.example/demo/app.js";
        assertNull(registry.intercept(webView, js, request(js)));

        assertTrue(StandIn.await(() -> hits.containsKey("/bad.zip") && hits.containsKey("/late.zip")
                && !new File(root, "bad_1.zip").exists() && !new File(root, "late_1.zip").exists()));
        assertFalse(new File(root, "bad").exists());
        zips.put("/late.zip", late);
        publish(null, info);
        assertTrue(StandIn.await(() -> new File(root, "late/1/" + ManifestLoader.MANIFEST).exists()));
    }

    /** An app listed offline loses its zip, then its unpacked folder. */
    @Test
    public void appListedOfflineIsRemoved() throws Exception {
        start("{\"online\":[" + item("old", md5(zip("old"))) + "]}");
        assertTrue(StandIn.await(() -> new File(root, "old/1/" + ManifestLoader.MANIFEST).exists()));
        String offline = "{\"offline\":[{\"appName\":\"old\",\"version\":\"1\"}]}";
        publish(null, offline);
        assertTrue(StandIn.await(() -> !new File(root, "old_1.zip").exists()));
        publish(null, offline);
        assertTrue(StandIn.await(() -> !new File(root, "old/1").exists()));
    }

    private static void publish(String hybridSwitch, String hybridInfo) throws Exception {
        StandIn.setConfig(new JSONObject().put("hybridInfo", hybridInfo).putOpt("hybridSwitch", hybridSwitch).toString());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600);
        ConfigCenter.getInstance().requestConfig(null, null);
    }

    private String item(String name, String md5) {
        return "{\"appName\":\"" + name + "\",\"version\":\"1\",\"md5\":\"" + md5 + "\",\"url\":\"localhost:"
                + server.getAddress().getPort() + "/" + name + ".zip\"}";
    }

    /** A web app's zip, served at /name.zip: a style sheet, a signed script, and the manifest last. */
    private static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {{"www/index.css", CSS}, {"www/app.js", "run()"}, {ManifestLoader.MANIFEST,
                    "{\"name\":\"" + name + "\",\"version\":\"1\",\"mapping\":{\"h5.example/" + name
                            + "\":\"www\"},\"signs\":{\"www/app.js\":\"c2ln\"}}"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(name + "/1/" + entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
            }
        }
        zips.put("/" + name + ".zip", bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A sub-resource request as the WebView passes it. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
