package com.jalnelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.koudai.ApplicationHolder;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.VapConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in, the calls after it, logout and a restart, through LoginManager and its screen as the
 * app calls them, against the stand-in. The API layer finds LoginBridgeImpl by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginManagerTest {
    private static final String SSO = "http://sso.example/login/index.php";

    private Application app;
    private Activity host;
    private volatile Intent broadcast;
    private volatile GetShopInfoResponse shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        StandIn.start(app);
        VapManager.getInstance().init3(app, VapConfig.builder().setSignatureEnabled(true)
                .setSignatureCode(201962120).setRetryEnabled(true).setVerbose(false).build());
        initLogin();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast = intent;
            }
        }, new IntentFilter(LoginActions.LOGIN_ACTION), Context.RECEIVER_NOT_EXPORTED);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As the app's start does it, in a new process. */
    private static void initLogin() {
        LoginManager.instance = null;
        LoginUtils.setLoggingIn(false);
        LoginManager.getInstance().init(null, LoginManager.LoginConfig.getBuilder().setAppName("campus").build());
    }

    private ActivityController<WdLoginActivity> openLogin(int requestCode) {
        LoginManager.getInstance().login(host, requestCode);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WdLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(WdLoginActivity.class, started.intent).setup();
    }

    /** Types the phone number, signs in and waits for the screen to close, as the system would. */
    private WdLoginActivity signIn(String phone) throws Exception {
        ActivityController<WdLoginActivity> screen = openLogin(10000);
        ((EditText) screen.get().findViewById(R.id.wdl_phone)).setText(phone);
        screen.get().findViewById(R.id.wdl_login).performClick();
        assertTrue(StandIn.await(screen.get()::isFinishing));
        screen.pause().stop().destroy();
        return screen.get();
    }

    @Test
    public void signingInStoresTheAccountAndBroadcastsTheParam() throws Exception {
        LoginManager.getInstance().setParam(SSO);
        WdLoginActivity screen = signIn("13800000001");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        LoginResponse stored = com.alibaba.fastjson.JSON.parseObject(
                app.getSharedPreferences("wd_login", 0).getString("login_response", null), LoginResponse.class);
        assertEquals("u1", stored.userId);
        assertEquals("true", stored.infoMap.get("isShop"));
        assertEquals(stored.token, TokenStore.getAccessToken(app));
        assertEquals("r1", TokenStore.getRefreshToken(app));
        assertEquals(1, broadcast.getIntExtra("code", 0));
        assertEquals(SSO, broadcast.getSerializableExtra("param"));
    }

    @Test
    public void callsAfterSignInCarryTheToken() throws Exception {
        signIn("13800000001");
        callShopInfo();
        assertEquals("Campus Corner", shop.shopName);
    }

    /** The refreshed token comes back through LoginBridgeImpl into the stored login. */
    @Test
    public void expiredTokenIsRefreshedIntoTheStoredLogin() throws Exception {
        signIn("13800000001");
        LoginManager.getInstance().getLoginResponse().token = "t1-old";
        callShopInfo();
        assertEquals("Campus Corner", shop.shopName);
        assertNotEquals("t1-old", TokenStore.getAccessToken(app));
        assertEquals(TokenStore.getAccessToken(app), LoginManager.getInstance().getToken());
        Thread.sleep(2000); // TokenRefresher starts no refresh within 2 s of the last: spare later tests
    }

    @Test
    public void logoutClearsTheAccountCallsTheServerAndLoginFollows() throws Exception {
        signIn("13900000009");
        LoginManager.getInstance().logout();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getLoginResponse());
        assertNull(TokenStore.getAccessToken(app));
        assertTrue(StandIn.await(() -> broadcast.getIntExtra("code", 0) == 3));
        openLogin(111);
    }

    @Test
    public void storedLoginSurvivesARestart() throws Exception {
        signIn("13800000002");
        initLogin();
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("u2", LoginManager.getInstance().getUserId());
        assertEquals("s2", LoginManager.getInstance().getSellerId());
    }

    @Test
    public void refreshLoginBringsTheServersUserInfo() throws Exception {
        signIn("13800000001");
        final LoginResponse[] refreshed = new LoginResponse[1];
        LoginManager.getInstance().refreshLogin(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResponse response) {
                refreshed[0] = response;
            }

            @Override
            public void onLoginFailure(Status status) {
            }
        });
        assertTrue(StandIn.await(() -> refreshed[0] != null));
        assertEquals("Campus Corner", LoginManager.getInstance().getLoginResponse().info.shopName);
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        WdLoginActivity screen = openLogin(10000).get();
        screen.findViewById(R.id.wdl_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    private void callShopInfo() throws Exception {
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
    }
}
