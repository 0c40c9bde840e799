/*
 * Each test starts a local HTTP server on a free port and launches the app signed in. It then
 * opens a URL through UrlRouter and builds the BrowserActivity from the intent that was started.
 * The helpers web, load, title and errorShown reach the fragment's WebView, replay a page load
 * against the server, and read the toolbar title and the retry button. load has to be called after
 * each loadUrl or reload before the screen reacts. The server is static: a test may stop it and
 * start it again on the same port, and tearDown stops it after every test.
 */
package com.jalnelix.campus.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.browser.common.WDCompatWebView;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.jalnelix.campus.server.StandIn;
import com.qualator.configcenter.ConfigCenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app browser as the started, signed-in app opens it (a URL through UrlRouter/Nav). Robolectric's WebView
 * loads nothing and runs no script: {@link #load} does what the WebView would for the URL it was
 * last asked for (fetch it from the local server, then the client's and chrome client's
 * callbacks), and a page's bridge call is made on the JavascriptInterface as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Shared by serve, url and tearDown; serve replaces it each time it runs.
     */
    static HttpServer server;
    /**
     * The first serve(0) lets the system choose the port; a later restart passes this value back,
     * so URLs built earlier still reach the server.
     */
    static int port;
    Application app;

    /**
     * Answers every path with status 200. A path ending in .png gets four fixed bytes; any other
     * path gets an HTML page titled "Page " plus the path, so /a gives "Page /a".
     */
    static void serve(int onPort) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", onPort), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? new byte[]{(byte) 0x89, 'P', 'N', 'G'}
                    : ("<html><head><title>Page " + path + "</title></head><body><img src=/i.png></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the body's exact size, so the response is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Read back after start, so that a requested port of 0 becomes the real one.
        port = server.getAddress().getPort();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port.
        serve(0);
        AppStart.launchSignedIn("13800000007");
        app = AppStart.app();
        // Clears intents started during the signed-in launch, so open() reads the browser's own
        // intent.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String url(String path) {
        return "http://localhost:" + port + path;
    }

    /** Opens the URL as the app does and starts the activity it reached. */
    BrowserActivity open(String url) {
        // openUrl has to report that it handled the URL, and the intent it started has to name
        // BrowserActivity.
        assertTrue(UrlRouter.openUrl(app, url));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the fragment and its
        // WebView exist when the tests read them.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static WebView web(BrowserActivity activity) {
        // Takes the first fragment the activity holds as the browser fragment.
        return ((BrowserFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
    }

    /** What the WebView does for the URL it was last asked to load (or reload). */
    static void load(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // Uses the last URL the WebView was asked for, so after a reload the same URL is fetched
        // again.
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        // The callbacks run in this order: page started, then title or error, then progress 100
        // and page finished.
        client.onPageStarted(web, url, null);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole body one token; the first title tag's text becomes
            // the title, and a page without one uses the URL.
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new Scanner(in).useDelimiter("\\A").next());
            chrome.onReceivedTitle(web, title.find() ? title.group(1) : url);
        } catch (Exception e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        chrome.onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        // Runs whatever the callbacks posted to the main looper, so the screen has settled before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(BrowserActivity activity) {
        // The title text is the first child of the toolbar's title wrap.
        ViewGroup wrap = (ViewGroup) activity.findViewById(R.id.wdc_base_toolbar_title_wrap);
        return ((TextView) wrap.getChildAt(0)).getText().toString();
    }

    static boolean errorShown(BrowserActivity activity) {
        View retry = activity.findViewById(R.id.wdc_base_refresh);
        // The retry button exists only once an error view has been added, and it also has to be
        // visible on screen.
        return retry != null && retry.isShown();
    }

    @Test
    public void routeReachesItsScreenWithParamsAndLinksOpenTheBrowser() throws Exception {
        // A browser is opened first so that there is an activity to start the order screen for a
        // result.
        BrowserActivity host = open(url("/a"));
        assertTrue(UrlRouter.openUrlWithCode(host, UrlRouter.buildUrl("order/detail",
                java.util.Collections.singletonMap("orderId", "7 8")), 5));
        // The route start is recorded on the host activity together with request code 5.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        // Opening a route also sets the slide-in-from-right enter transition.
        assertEquals(R.anim.wdc_base_slide_in_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertEquals(com.jalnelix.campus.order.detail.OrderDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        com.jalnelix.campus.base.ui.WDCampusBaseActivity opened = (com.jalnelix.campus.base.ui.WDCampusBaseActivity)
                AppStart.open(started.intent).get();
        // The value with a space comes back unchanged from the opened screen's getUrlParam.
        assertEquals("7 8", opened.getUrlParam("orderId"));

        assertTrue(UrlRouter.openOrderList(app, "orderType", 1));
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(com.jalnelix.campus.order.orderlist.OrderListActivity.class.getName(), list.getComponent().getClassName());
        // The start came from the application context, not an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(UrlRouter.open(app, url("/a")));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // An unknown route is not handled, and openUrl returns false.
        assertFalse(UrlRouter.openUrl(app, UrlRouter.buildUrl("no/such")));
    }

    @Test
    public void dataStatisticsTitleSwitchesBetweenTheConfiguredPages() throws Exception {
        // Two pages, each with a URL, a display name and a tracking field, stored as JSON text
        // under one config key.
        String pages = new org.json.JSONArray()
                .put(new org.json.JSONObject().put("dataStatisticsUrl", url("/day")).put("dataStatisticsName", "日报").put("dataUTDes", "day"))
                .put(new org.json.JSONObject().put("dataStatisticsUrl", url("/week")).put("dataStatisticsName", "周报").put("dataUTDes", "week"))
                .toString();
        StandIn.setConfig(new org.json.JSONObject().put("wdc_dataStatistics", pages).toString());
        Thread.sleep(600);
        // Asks ConfigCenter for the key and polls until fetch returns the same text, so the
        // browser sees both pages when it opens.
        ConfigCenter.getInstance().requestConfig("wdc_dataStatistics", null);
        assertTrue(StandIn.await(() -> pages.equals(ConfigCenter.getInstance().fetch("wdc_dataStatistics", String.class))));

        BrowserActivity activity = open(url("/day"));
        TextView type = (TextView) activity.findViewById(R.id.wdc_browser_toolbar_data_type_tv);
        assertEquals("日报", type.getText().toString());
        ((View) type.getParent()).performClick();
        // Tapping the label's parent opened the page picker; the popup is read from the activity's
        // private popupWindow field.
        android.widget.PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        android.widget.ListView list = (android.widget.ListView) popup.getContentView();
        // Clicking the second row switches the label to the second page, loads its URL and
        // dismisses the popup.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("周报", type.getText().toString());
        assertEquals(url("/week"), shadowOf(web(activity)).getLastLoadedUrl());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pageLoadsWithTitleReloadsOnPullAndComesBackAfterServerDown() throws Exception {
        BrowserActivity activity = open(url("/a"));
        WebView web = web(activity);
        // Opening loads the URL, but the shadow WebView does nothing further until load replays
        // the page.
        assertEquals(url("/a"), shadowOf(web).getLastLoadedUrl());
        load(web);
        assertEquals("Page /a", title(activity));
        assertTrue(activity.findViewById(R.id.wdc_browser_web_view).isShown());

        ((RefreshView) activity.findViewById(R.id.wdc_browser_refresh_layout)).triggerRefresh(true);
        // The refresh trigger reloads the WebView once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // With the server stopped, the replayed load fails, and the error view takes the WebView's
        // place.
        server.stop(0);
        load(web);
        assertTrue(errorShown(activity));
        assertFalse(web.isShown());

        // Restarted on the old port so that the WebView's last URL reaches it again.
        serve(port);
        // Retry is the second reload; the successful load that follows hides the error and shows
        // the page again.
        activity.findViewById(R.id.wdc_base_refresh).performClick();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        load(web);
        assertFalse(errorShown(activity));
        assertTrue(web.isShown());
    }

    @Test
    public void linksHistoryCloseLongPressAndSignIn() throws Exception {
        BrowserActivity activity = open(url("/a"));
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The app handles a tel: link itself: it starts an activity with that URI and returns
        // true, so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse("an http link loads in place", client.shouldOverrideUrlLoading(web, url("/b")));
        assertFalse("nothing opens an unknown scheme", client.shouldOverrideUrlLoading(web, "nosuch://x"));

        // loadUrl and setCanGoBack give the WebView history, so back goes back a page instead of
        // finishing the activity.
        web.loadUrl(url("/b"));
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Long-pressing an image hit result opens a sheet; its first item saves the image served
        // by the local server.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("/i.png")));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        android.app.AlertDialog sheet = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存到手机", sheet.getListView().getAdapter().getItem(0));
        shadowOf(sheet).clickOnItem(0);
        // The toast comes some time after the click, so the test waits for any toast before
        // checking how its text starts.
        assertTrue(StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));

        // Loading a resource on a login path starts the login activity instead of continuing
        // silently.
        client.onLoadResource(web, "http://sso.example/login/index.php");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(WdLoginActivity.class.getName(), login.getComponent().getClassName());
        // Broadcasting the login action with the login intent's extras and code 1 makes the
        // browser reload the page once.
        app.sendBroadcast(new Intent(LoginActions.LOGIN_ACTION).putExtras(login).putExtra("code", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("signed in: the page reloads", 1, shadowOf(web).getReloadInvocations());

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.wdc_base_toolbar);
        // The toolbar's second child is the close text; clicking it finishes the activity even
        // though the page could still go back.
        assertEquals(activity.getString(R.string.wdc_browser_close), ((TextView) toolbar.getChildAt(1)).getText());
        toolbar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallToMenuShowHelpShowsTheHelpItem() throws Exception {
        BrowserActivity activity = open(url("/a"));
        WebView web = web(activity);
        // The bridge object a page would call, registered on the WebView under WDJSBridge.
        Object bridge = shadowOf(web).getJavascriptInterface("WDJSBridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class);
        // setAccessible lets the reflective call through even if the bridge's class is not public.
        call.setAccessible(true);
        // Arguments are module, method, JSON parameters with the help URL, and the callback id c1.
        call.invoke(bridge, "Menu", "showHelp", "{\"url\":\"" + url("/help") + "\"}", "c1");
        shadowOf(Looper.getMainLooper()).idle();

        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.wdc_base_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.wdc_base_help).isVisible());
        // The answer goes back to the page as script that calls done with the callback id and
        // success true.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("done(\"c1\",{\"success\":true"));
        menu.performIdentifierAction(R.id.wdc_base_help, 0);
        // The help menu item starts an activity whose data is the help URL the page passed.
        assertEquals(url("/help"), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
