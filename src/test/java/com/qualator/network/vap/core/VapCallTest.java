package com.qualator.network.vap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.configuration.VapConfig;
import com.qualator.network.vap.core.configuration.login.LoginProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An @Api call through VapManager as CampusLauncher.initVap sets it up, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VapCallTest {

    /** The sign-in state the login module would supply. */
    static class Session implements LoginProvider {
        /**
         * Volatile because refresh and logout may replace it on the call's threads while the test
         * thread reads it afterwards.
         */
        volatile String token;
        final String refreshToken;
        volatile boolean loggedOut;

        Session(String token, String refreshToken) {
            this.token = token;
            this.refreshToken = refreshToken;
        }

        /**
         * Signed-in state is derived from the token, so logout, which nulls it, also ends it.
         */
        public boolean isLogin() { return token != null; }
        public String getUserId() { return null; }
        public String getSellerId() { return null; }
        public String getUss() { return null; }
        public void logout() { loggedOut = true; token = null; }
        public String getRefreshToken() { return refreshToken; }
        /**
         * The refresh result's "token" field becomes the new access token; the refresh test checks
         * that it no longer equals "t1-old".
         */
        public void setAccessToken(JSONObject result) { token = result.getString("token"); }
        public String getAccessToken() { return token; }
    }

    private Application app;
    /**
     * These three are written only from the callbacks. JUnit makes a new instance for each test,
     * so they start empty every time.
     */
    private volatile GetShopInfoResponse shop;
    private volatile Status status;
    private volatile boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.start(app);
    }

    private void callShopInfo(Session session) throws Exception {
        VapConfig.Builder builder = VapConfig.builder()
                .setEnabled(false)
                .setSignatureEnabled(true)
                .setHttpDnsEnabled(true)
                .setRetryEnabled(true)
                .setSignatureCode(201962120)
                .setHPackEnabled(false)
                .setDnsCacheEnabled(true)
                .setCacheEnabled(false)
                .setVerbose(false)
                .setLoginProvider(session);
        // Re-initialises the singleton on every call, so each test's call runs with its own
        // session.
        VapManager.getInstance().init(app, builder.build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VapManager.getInstance().getService(ShopApi.class).getShopInfo(new Object(),
                new SafeApiCallback<GetShopInfoResponse>(activity) {
                    @Override
                    public void onSuccess(GetShopInfoResponse result) {
                        // Records whether delivery happened on the main looper; the success and
                        // failure tests both assert it.
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        shop = result;
                    }

                    @Override
                    public void onFailure(Status s, VapException e) {
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        status = s;
                    }
                });
        // Returns once either callback has fired; the tests then read whichever field was set.
        assertTrue(StandIn.await(() -> shop != null || status != null));
    }

    @Test
    public void resultIsParsedAndDeliveredOnTheUiThread() throws Exception {
        callShopInfo(new Session("t1", "r1"));
        assertEquals("Campus Corner", shop.shopName);
        assertTrue(shop.isAddressCompleted);
        assertTrue(onMainThread);
    }

    @Test
    public void nonZeroStatusReachesFailureWithItsDescription() throws Exception {
        callShopInfo(new Session("t2", "r2"));
        assertEquals(1001, status.getCode());
        assertEquals("你还没有开店", status.getDescription());
        assertTrue(onMainThread);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallReplayed() throws Exception {
        Session session = new Session("t1-old", "r1");
        callShopInfo(session);
        assertEquals("Campus Corner", shop.shopName);
        // A changed token shows setAccessToken ran, meaning the call was refreshed before it
        // succeeded.
        assertNotEquals("t1-old", session.token);
    }

    /** init attaches the HTTP-DNS interceptor before it builds the client. */
    @Test
    public void httpDnsInterceptorIsInTheBuiltClient() throws Exception {
        callShopInfo(new Session("t1", "r1"));
        boolean found = false;
        for (okhttp3.Interceptor interceptor : VapManager.getInstance().getHttpClient().interceptors()) {
            // The |= keeps found true once any interceptor in the list matches.
            found |= interceptor instanceof com.qualator.network.vap.interceptor.HttpDnsInterceptor;
        }
        assertTrue(found);
    }

    @Test
    public void code21003LogsOut() throws Exception {
        Session session = new Session("t-unknown", "r1");
        callShopInfo(session);
        assertEquals(21003, status.getCode());
        // Only Session.logout sets this flag, so the 21003 status must have led the library to
        // call it.
        assertTrue(session.loggedOut);
    }
}
