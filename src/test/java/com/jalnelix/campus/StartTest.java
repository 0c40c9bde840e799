/*
 * Exercises the app's start through AppStart. A returning signed-in user goes straight to home,
 * while a new user meets the splash's gates in order: login for a result, then shop verification,
 * then shop setup for a result. A stored login lacking "isShop" still leads to shop setup. Refused
 * permissions followed by cancel end the splash. A lifecycle module named in manifest meta-data
 * receives create, start, stop and destroy calls. route registers each shop screen's activity and
 * wdc intent filter with the shadow package manager, so a launch can resolve those URLs.
 */
package com.jalnelix.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnelix.campus.base.AppLifeCycle;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.home.activity.MainTabsActivity;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.securelauncher.SecureLauncher;
import com.qualator.configcenter.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The app's start: Application, launch phases, splash and its gates, lifecycle modules. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedInUserWithAShopGoesStraightHome() throws Exception {
        // The returned splash belongs to the second launch, and the first launch's started
        // activities were cleared, so nextStarted reads this launch's home intent.
        ActivityController<SplashActivity> splash = AppStart.launchSignedIn("13800000001");

        Intent home = AppStart.nextStarted();
        assertEquals("wdc://wdcampus/home?newCreate=false", home.getDataString());
        // The splash finishes itself once it hands off to home.
        assertTrue(splash.get().isFinishing());
        // home opens as the system starts it and shows the account's shop
        Activity main = AppStart.open(home).get();
        assertEquals(MainTabsActivity.class, main.getClass());
        // The shop name appears asynchronously, so await waits for the TextView to show it and
        // returns false if it never does.
        assertTrue(StandIn.await(() -> "Campus Corner".equals(
                ((TextView) main.findViewById(R.id.shop_name)).getText().toString())));
        // CampusLauncher.init ran each step on the first start
        assertTrue(ConfigCenter.getInstance().isInitialized());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(AppStart.app(), SecureLauncher.getContext());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    /** Not signed in: login; a new account: shop verification; verified without a shop: shop setup. */
    @Test
    public void gatesOpenLoginThenShopVerifyThenShopSetup() throws Exception {
        // Registered before the launch so that the splash's shop URLs resolve to these activities.
        route("com.jalnelix.campus.shop.activity.ShopVerifyActivity", "/shop/verify");
        route("com.jalnelix.campus.shop.activity.CreateShopActivity", "/shop/create");
        ActivityController<SplashActivity> splash = AppStart.launch();

        // peek leaves the request queued, so signIn can take the same login intent next.
        ShadowActivity.IntentForResult login = shadowOf(splash.get()).peekNextStartedActivityForResult();
        assertEquals(WdLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login gate uses request code 10000, and shop setup further down uses 10001.
        assertEquals(10000, login.requestCode);

        AppStart.signIn(splash, "13900000123");
        assertEquals("wdc://wdcampus/shop/verify", AppStart.nextStarted().getDataString());
        // After sign-in, the splash opens shop verification and stays open, unlike the hand-off to
        // home.
        assertTrue(!splash.get().isFinishing());

        // Sets the flag the shop screen stores after a passed check; the next launch then skips
        // verification and starts shop setup instead.
        LoginUtil.getPreference(splash.get()).putBoolean("shopVerified", true);
        ActivityController<SplashActivity> again = AppStart.launch();
        ShadowActivity.IntentForResult setup = shadowOf(again.get()).getNextStartedActivityForResult();
        assertEquals("wdc://wdcampus/shop/create", setup.intent.getDataString());
        assertEquals(10001, setup.requestCode);

        // shop setup cancelled: the splash ends
        shadowOf(again.get()).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(again.get().isFinishing());
    }

    /** A stored login without the shop flag counts as no shop: the splash opens shop setup. */
    @Test
    public void storedLoginWithoutTheShopFlagOpensShopSetup() throws Exception {
        route("com.jalnelix.campus.shop.activity.CreateShopActivity", "/shop/create");
        AppStart.launchSignedIn("13800000001");
        // Removes the flag only from the login response that LoginManager holds; the stored
        // "shopVerified" stays true, so the test isolates the isShop check.
        LoginManager.getInstance().getLoginResponse().infoMap.remove("isShop");
        // Clears the earlier launches' started intents so that the request read below comes from
        // this launch.
        shadowOf(AppStart.app()).clearNextStartedActivities();
        ShadowActivity.IntentForResult setup = shadowOf(AppStart.launch().get()).getNextStartedActivityForResult();
        assertNotNull("the splash opened nothing", setup);
        assertEquals("wdc://wdcampus/shop/create", setup.intent.getDataString());
    }

    /** Permissions refused, then "cancel" on the settings dialog: the cancel broadcast ends the splash. */
    @Test
    public void refusedPermissionsAndCancelEndTheSplash() throws Exception {
        // Built directly, without the launcher intent or AppStart, so the permissions stay
        // ungranted and the request fragment is answered by hand.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.idle(0);
        String[] asked = AppStart.PERMISSIONS;
        splash.get().getFragmentManager().findFragmentByTag("koudai_permission_request")
                .onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The cancel's broadcast is handled on the main looper, so the looper must run before the
        // splash is finishing.
        AppStart.idle(0);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void lifecycleModuleNamedInTheManifestGetsItsCalls() throws Exception {
        // The meta-data goes into the package info before the launch reads it; the key
        // campus_module_customer names Module by its class name.
        shadowOf(AppStart.app().getPackageManager()).getInternalMutablePackageInfo(AppStart.app().getPackageName())
                .applicationInfo.metaData.putString("campus_module_customer", Module.class.getName());
        // Cleared before the launch so that entries from an earlier run cannot mix into the
        // expected sequence.
        Module.calls.clear();
        ActivityController<SplashActivity> splash = AppStart.launchUntilGranted();
        // Only onAppCreate has run once the launch has passed the permission gate.
        assertEquals("create", String.join(",", Module.calls));

        // Stopping the only activity produces "stop", restarting it produces "start", and
        // destroying it produces "destroy"; the expected string shows that pause and resume add no
        // calls.
        splash.pause().stop();
        splash.restart().resume();
        splash.pause().stop().destroy();
        assertEquals("create,stop,start,stop,destroy", String.join(",", Module.calls));
    }

    /** The shop screens' routes, as their manifest entries give them. */
    private static void route(String activity, String path) throws Exception {
        ComponentName component = new ComponentName(AppStart.app(), activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("wdc");
        filter.addDataAuthority("wdcampus", null);
        filter.addDataPath(path, 0);
        shadowOf(AppStart.app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(AppStart.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A lifecycle module as the manifest names one. */
    public static class Module implements AppLifeCycle {
        /**
         * Static because the app creates its own Module instance from the class name, so the test
         * can only read the calls through the class.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onAppCreate(Application application) {
            calls.add("create");
        }

        @Override
        public void onAppStart(Application application) {
            calls.add("start");
        }

        @Override
        public void onAppStop(Application application) {
            calls.add("stop");
        }

        @Override
        public void onAppDestroy(Application application) {
            calls.add("destroy");
        }
    }
}
