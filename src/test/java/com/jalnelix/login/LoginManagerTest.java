/*
 * Tests for sign-in, the authenticated calls after it, token refresh, logout and a restart, driven
 * through the AppStart helpers. Each check reads the result from several places that must agree:
 * the JSON login kept in the "wd_login" preferences, TokenStore, the LoginManager singleton, and
 * the intents that carry LOGIN_ACTION. The fields broadcast and shop are written from a receiver
 * and an API callback and read inside StandIn.await conditions, which is why they are volatile.
 * Results that arrive later, such as the logout broadcast or a refreshed shop name, are polled
 * for, while the local state is asserted straight away.
 */
package com.jalnelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.SplashActivity;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the app's start, the calls after it, logout and a restart, against the stand-in.
 * The gates after sign-in (home, shop verification and setup) are StartTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * The last LOGIN_ACTION intent received. Its "code" extra tells the events apart: sign-in is
     * expected to send 1 and logout 3.
     */
    private volatile Intent broadcast;
    /**
     * Set by the success callback in callShopInfo and null until that answer arrives, which is the
     * condition callShopInfo waits on.
     */
    private volatile GetShopInfoResponse shop;

    /** A first start: the splash opens login, where the user signs in with the phone. */
    private Activity signIn(String phone) throws Exception {
        ActivityController<SplashActivity> splash = AppStart.launch();
        // The receiver is registered after the splash launches but before AppStart.signIn, so the
        // broadcast that signing in sends is captured.
        AppStart.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast = intent;
            }
        }, new IntentFilter(LoginActions.LOGIN_ACTION), Context.RECEIVER_NOT_EXPORTED);
        AppStart.signIn(splash, phone);
        // The splash activity is returned so that later API callbacks have a live host to bind to.
        return splash.get();
    }

    @Test
    public void signingInStoresTheAccountAndTheCallsAfterCarryTheToken() throws Exception {
        Activity splash = signIn("13800000001");

        // The stored login is a fastjson string under "login_response", parsed back here to check
        // what reached disk rather than what is held in memory.
        LoginResponse stored = JSON.parseObject(AppStart.app().getSharedPreferences("wd_login", 0)
                .getString("login_response", null), LoginResponse.class);
        assertEquals("u1", stored.userId);
        assertEquals("true", stored.infoMap.get("isShop"));
        assertEquals(stored.token, TokenStore.getAccessToken(AppStart.app()));
        assertEquals("r1", TokenStore.getRefreshToken(AppStart.app()));
        // A default of 0 keeps a missing extra apart from the sign-in code 1.
        assertEquals(1, broadcast.getIntExtra("code", 0));
        // The shop-info call needs the signed-in session, so its success is the check that the
        // stored token goes out with later calls.
        callShopInfo(splash);
    }

    /** The refreshed token comes back through LoginBridgeImpl into the stored login. */
    @Test
    public void expiredTokenIsRefreshedIntoTheStoredLogin() throws Exception {
        Activity splash = signIn("13800000001");
        // Overwrites the in-memory token, so the next call goes out with a token the server
        // rejects and has to be refreshed before the shop answer can arrive.
        LoginManager.getInstance().getLoginResponse().token = "t1-old";
        callShopInfo(splash);
        assertNotEquals("t1-old", TokenStore.getAccessToken(AppStart.app()));
        // After the refresh, TokenStore and LoginManager must hold the same new token, not just
        // one of them.
        assertEquals(TokenStore.getAccessToken(AppStart.app()), LoginManager.getInstance().getToken());
        Thread.sleep(2000); // TokenRefresher starts no refresh within 2 s of the last: spare later tests
    }

    /** A refresh answer (as TokenRefresher hands it on) with only a new token keeps the stored refresh token and user. */
    @Test
    public void refreshAnswerWithoutRefreshTokenKeepsTheLogin() throws Exception {
        signIn("13800000001");
        // Passes an answer with a token and info but no refresh token or user id, to show that
        // missing fields do not wipe the ones already stored.
        VapManager.getInstance().setAccessToken(JSON.parseObject("{\"token\":\"t2\",\"info\":{\"sellerId\":\"s1\"}}"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("u1", LoginManager.getInstance().getUserId());
        assertEquals("r1", TokenStore.getRefreshToken(AppStart.app()));
    }

    @Test
    public void logoutClearsTheAccountCallsTheServerAndTheAppOpensLogin() throws Exception {
        signIn("13900000009"); // a user of its own: the server's logout ends the user's sessions
        LoginManager.getInstance().logout();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getLoginResponse());
        assertNull(TokenStore.getAccessToken(AppStart.app()));
        // The server side of logout finishes later, so its broadcast (code 3) is polled for, while
        // the local clearing above is checked at once.
        assertTrue(StandIn.await(() -> broadcast.getIntExtra("code", 0) == 3));

        ActivityController<SplashActivity> again = AppStart.launch();
        // With no login stored, the new splash starts the login screen for a result.
        assertEquals(WdLoginActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** After a restart the stored login goes home, and the start refreshes it from the server. */
    @Test
    public void storedLoginSurvivesARestart() throws Exception {
        signIn("13800000001");
        // Marks the shop verified so that after the restart the start goes home instead of
        // stopping at a verification gate.
        LoginUtil.getPreference(AppStart.app()).putBoolean("shopVerified", true);
        // A stale shop name is saved to disk, so the await below only passes if the start fetched
        // the name again from the server.
        LoginManager.getInstance().getLoginResponse().info.shopName = "stale";
        LoginManager.getInstance().saveResponse(LoginManager.getInstance().getLoginResponse());
        // Clears earlier starts so that nextStarted reports only what the relaunch opens.
        shadowOf(AppStart.app()).clearNextStartedActivities();

        AppStart.restart();
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("u1", LoginManager.getInstance().getUserId());
        assertEquals("s1", LoginManager.getInstance().getSellerId());
        assertTrue(StandIn.await(() -> "Campus Corner".equals(LoginManager.getInstance().getLoginResponse().info.shopName)));
        AppStart.launch();
        // The home link with newCreate=false is the expected target for an existing shop that has
        // already been verified.
        assertEquals("wdc://wdcampus/home?newCreate=false", AppStart.nextStarted().getDataString());
    }

    @Test
    public void emptyPhoneNumberIsRefused() throws Exception {
        ActivityController<SplashActivity> splash = AppStart.launch();
        ActivityController<WdLoginActivity> screen = Robolectric.buildActivity(WdLoginActivity.class,
                shadowOf(splash.get()).getNextStartedActivityForResult().intent).setup();
        // Clicks sign-in while the phone field is still empty.
        screen.get().findViewById(R.id.wdl_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A refused number leaves the screen open rather than finishing it.
        assertFalse(screen.get().isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // Takes the screen through the rest of its lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    private void callShopInfo(Activity host) throws Exception {
        // The request body is a bare Object, and the callback is bound to the host activity
        // through SafeApiCallback.
        VapManager.getInstance().getService(ShopApi.class).getShopInfo(new Object(),
                new SafeApiCallback<GetShopInfoResponse>(host) {
                    @Override
                    public void onSuccess(GetShopInfoResponse result) {
                        shop = result;
                    }

                    @Override
                    public void onFailure(Status status, VapException e) {
                    }
                });
        assertTrue(StandIn.await(() -> shop != null));
        assertEquals("Campus Corner", shop.shopName);
    }
}
