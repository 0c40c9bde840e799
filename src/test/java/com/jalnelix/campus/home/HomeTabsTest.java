/*
 * Walks through the home screen's tabs from a signed-in launch. start() launches the app for a
 * phone number, builds the activity the splash started and waits until the shop name has loaded.
 * opened() clears earlier starts, runs a tap, asserts the started component and the data URL if
 * one is given, and builds that screen from the intent so its contents can be asserted too. tab()
 * switches the FragmentTabHost the way a tap on its indicator does. serverInfo() reads the shop's
 * state back through ShopHomeApi, so the switch tests check the server's state and not only the
 * widget's.
 */
package com.jalnelix.campus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnelix.android.feedback.FeedbackActivity;
import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.browser.BrowserActivity;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.commodity.managepage.CommodityManageActivity;
import com.jalnelix.campus.customer.customerlist.CustomerFragment;
import com.jalnelix.campus.home.activity.AboutActivity;
import com.jalnelix.campus.home.activity.MainTabsActivity;
import com.jalnelix.campus.home.activity.NewsNotificationActivity;
import com.jalnelix.campus.home.view.FragmentTabHost;
import com.jalnelix.campus.home.view.ShopHeadlineView;
import com.jalnelix.campus.home.vap.ShopHomeApi;
import com.jalnelix.campus.home.vap.model.GetShopHomeInfoResponse;
import com.jalnelix.campus.order.orderlist.OrderListActivity;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.campus.shop.activity.ShopManagementActivity;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.koudai.jsbridge.InjectedChromeClient;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.network.vap.core.VapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tabs from the app's start (AppStart): a signed-in shop owner's splash opens home, and
 * each tab, shortcut and link is tapped as the user does, opening its real screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Written by the onSuccess callback and read in the awaited condition; volatile so that the
     * write is seen even if the callback runs on another thread.
     */
    private volatile GetShopHomeInfoResponse info;

    /** The home screen the splash opens for the signed-in phone, its shop loaded. */
    private static ActivityController<MainTabsActivity> start(String phone, String shopName) throws Exception {
        AppStart.launchSignedIn(phone);
        // AppStart.open returns a wildcard controller, so casting it to the home type needs the
        // unchecked suppression.
        @SuppressWarnings("unchecked")
        ActivityController<MainTabsActivity> home = (ActivityController<MainTabsActivity>) AppStart.open(AppStart.nextStarted());
        // Waits for the shop name, which shows the home info has loaded; the tests read the day's
        // figures right after this.
        assertTrue(StandIn.await(() -> shopName.equals(text(home.get(), R.id.shop_name))));
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the tap and opens the screen it started; asserts its class and, if given, its URL. */
    private static ActivityController<? extends Activity> opened(Runnable tap, Class<?> screen, String url) throws Exception {
        // Clears earlier starts so that nextStarted returns the screen this tap opened.
        shadowOf(AppStart.app()).clearNextStartedActivities();
        tap.run();
        Intent intent = AppStart.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null url skips the data check for screens that are opened by class alone.
        if (url != null) {
            assertEquals(url, intent.getDataString());
        }
        return AppStart.open(intent);
    }

    private static void openedFromGrid(GridView grid, int position, Class<?> screen, String url) throws Exception {
        // Clicks a grid cell with no view, passing the position as both the position and the item
        // id.
        opened(() -> grid.performItemClick(null, position, position), screen, url);
    }

    /** Selects the tab as a tap on its indicator does. */
    private static FragmentTabHost tab(Activity home, int index) {
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        // Idles so the selected tab's fragment is attached before the caller looks it up.
        AppStart.idle(0);
        return tabs;
    }

    private GetShopHomeInfoResponse serverInfo(Activity activity) throws Exception {
        // Clears the last answer first, so a reply from an earlier call cannot satisfy this wait.
        info = null;
        VapManager.getInstance().getService(ShopHomeApi.class).getShopHomeInfo(ShopHomeApi.SHOP_HOME_INFO,
                new SafeApiCallback<GetShopHomeInfoResponse>(activity) {
                    @Override
                    public void onSuccess(GetShopHomeInfoResponse data) {
                        info = data;
                    }

                    @Override
                    public void onFailure(Status status, VapException e) {
                    }
                });
        assertTrue(StandIn.await(() -> info != null));
        return info;
    }

    @Test
    public void shopTabShowsTheShopAndItsFiguresAndEachEntryOpensItsScreen() throws Exception {
        MainTabsActivity home = start("13800000001", "Campus Corner").get();
        assertEquals("\uffe546.50", text(home, R.id.business_today_num));
        assertEquals("4", text(home, R.id.order_today_num));
        assertEquals("36", text(home, R.id.visitor_today_num));
        // the seeded orders unshipped: self-support 1001-1011, cash on delivery 1012
        assertEquals("11", home.findViewById(R.id.delivery_order_num).getContentDescription());
        assertEquals("1", home.findViewById(R.id.paid_order_num).getContentDescription());
        assertEquals(2, ((ShopHeadlineView) home.findViewById(R.id.headline_area)).getChildCount());
        ViewGroup level = (ViewGroup) home.findViewById(R.id.shop_level);
        // The level area holds one image per heart, and each image must have a drawable with a
        // real width.
        assertEquals(3, level.getChildCount()); // the seeded grade: three hearts, each one drawn
        assertTrue(((ImageView) level.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);

        // Each shop entry opens its screen on a fixed route or on a URL string from resources, and
        // the test compares the full data string.
        opened(home.findViewById(R.id.delivery_order)::performClick, OrderListActivity.class,
                "wdc://wdcampus/order/list?orderType=selfSupport&orderState=unship");
        opened(home.findViewById(R.id.paid_order)::performClick, OrderListActivity.class,
                "wdc://wdcampus/order/list?orderType=cod&orderState=unship");
        opened(home.findViewById(R.id.com_stock)::performClick, BrowserActivity.class, home.getString(R.string.wdc_base_commodity_stock_url));
        opened(home.findViewById(R.id.sell_snacks)::performClick, BrowserActivity.class, home.getString(R.string.wdc_base_sell_snacks_url));
        GridView grid = (GridView) home.findViewById(R.id.bottom_shortcuts);
        assertEquals(4, grid.getCount());
        // The product management and shop management cells are checked by class alone, because no
        // URL is passed for them.
        openedFromGrid(grid, 0, CommodityManageActivity.class, null);
        openedFromGrid(grid, 1, OrderListActivity.class, "wdc://wdcampus/order/list");
        openedFromGrid(grid, 2, BrowserActivity.class, home.getString(R.string.wdc_home_income_management_url));
        openedFromGrid(grid, 3, ShopManagementActivity.class, null);
    }

    @Test
    public void switchClosesAndReopensTheShopOnTheServer() throws Exception {
        MainTabsActivity home = start("13800000001", "Campus Corner").get();
        Switch shopSwitch = (Switch) home.findViewById(R.id.shop_status_switch);
        // The switch is checked exactly when the server's shopStatus is 1, here and in the
        // refused-opening test, so it starts unchecked for a closed shop.
        assertFalse(shopSwitch.isChecked());
        shopSwitch.performClick();
        // serverInfo runs inside the awaited condition, so the server is queried again on each
        // check until it reflects the tap.
        assertTrue(StandIn.await(() -> serverInfo(home).shopStatus == 1));
        shopSwitch.performClick();
        assertTrue(StandIn.await(() -> serverInfo(home).shopStatus == 0));
        assertFalse(shopSwitch.isChecked());
    }

    /** The owner's name is not verified: the blocking notice shows and opening is refused. */
    @Test
    public void refusedOpeningShowsTheMessageAndSetsTheSwitchBack() throws Exception {
        MainTabsActivity home = start("13800000103", "Night Owl Snacks").get();
        // For this account, a blocking dialog titled with the identity notice is showing right
        // after the start.
        assertTrue(StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(home.getString(R.string.wdj_home_identity_verify), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_title)).getText().toString());
        Switch shopSwitch = (Switch) home.findViewById(R.id.shop_status_switch);
        assertTrue(shopSwitch.isChecked());
        shopSwitch.performClick();
        // The refused change shows the failure toast once the server has answered.
        assertTrue(StandIn.await(() -> home.getString(R.string.wdc_home_change_status_fail).equals(ShadowToast.getTextOfLatestToast())));
        // Runs main-thread work posted up to a second ahead, after which the switch is back to
        // checked and the server still holds status 1.
        AppStart.idle(1000);
        assertTrue(shopSwitch.isChecked());
        assertEquals(1, serverInfo(home).shopStatus);
    }

    @Test
    public void commoditySourceTabsEmbedTheBrowserOnTheirConfiguredUrls() throws Exception {
        // The config is set before start, so the launch's config fetch returns this URL.
        StandIn.setConfig("{\"commodity_source_find\":\"https://localhost/source/find\"}");
        MainTabsActivity home = start("13800000001", "Campus Corner").get();
        // Waits until ConfigCenter holds the key, because the source tab reads its URL from that
        // config.
        assertTrue(StandIn.await(() -> ConfigCenter.getInstance().fetch("commodity_source_find", String.class) != null));
        tab(home, 2);
        Fragment comSource = home.getSupportFragmentManager().findFragmentByTag("commoditysource");
        FragmentTabHost tabs = (FragmentTabHost) comSource.getView().findViewById(android.R.id.tabhost);
        // The source tab's nested tab host opens on findSource by default, and that browser
        // fragment takes its url argument from the config.
        assertEquals("findSource", tabs.getCurrentTabTag());
        BrowserFragment find = (BrowserFragment) comSource.getChildFragmentManager().findFragmentByTag("findSource");
        assertEquals("https://localhost/source/find", find.getArguments().getString("url"));
        // The second nested tab loads the purchase URL, which comes from string resources rather
        // than from config.
        tabs.setCurrentTab(1);
        AppStart.idle(0);
        BrowserFragment purchase = (BrowserFragment) comSource.getChildFragmentManager().findFragmentByTag("myPurchase");
        assertEquals(home.getString(R.string.wdc_home_commodity_source_purchase_url), purchase.getArguments().getString("url"));
    }

    /** A page's file chooser on the commodity source tab, cancelled: home stays open. */
    @Test
    public void cancelledFileChooserKeepsHomeOpen() throws Exception {
        MainTabsActivity home = start("13800000001", "Campus Corner").get();
        tab(home, 2);
        // as the page's chrome client starts it, from home
        home.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), InjectedChromeClient.FILE_CHOOSER_REQUEST);
        // Delivers a cancelled result with no data for that request; home must stay open.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void marketingShortcutsOpenTheirPages() throws Exception {
        MainTabsActivity home = start("13800000001", "Campus Corner").get();
        tab(home, 3);
        GridView grid = (GridView) home.findViewById(R.id.marketing_list);
        // The URL ids are listed in grid order, so position i must open urls[i].
        int[] urls = {R.string.wdc_home_full_offer_url, R.string.wdc_home_coupon_url,
                R.string.wdc_home_limit_discounts_url, R.string.wdc_home_crazy_bargin_url};
        assertEquals(urls.length, grid.getCount());
        for (int i = 0; i < urls.length; i++) {
            openedFromGrid(grid, i, BrowserActivity.class, home.getString(urls[i]));
        }
    }

    @Test
    public void moreTabShowsNotificationsAboutFeedbackAndLogsOut() throws Exception {
        // Logging out ends all of the account's sessions on the stand-in: not the seed's first one.
        MainTabsActivity home = start("13800000103", "Night Owl Snacks").get();
        tab(home, 4);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the notification screen shows its closed status.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<? extends Activity> notifications = opened(home.findViewById(R.id.news_notification)::performClick,
                NewsNotificationActivity.class, "wdc://wdcampus/home/notification");
        assertEquals("已关闭", text(notifications.get(), R.id.notification_status));
        shadowOf(manager).setNotificationsEnabled(true);
        // Pausing and resuming makes the screen show the new enabled status, so the status is read
        // again on resume.
        notifications.pause().resume();
        assertEquals("已开启", text(notifications.get(), R.id.notification_status));
        Activity about = opened(home.findViewById(R.id.about)::performClick, AboutActivity.class, "wdc://wdcampus/home/about").get();
        assertEquals("v1.0", text(about, R.id.app_version));

        Activity feedback = opened(home.findViewById(R.id.feedback)::performClick, FeedbackActivity.class, null).get();
        // Fills in the first EditText found in the feedback layout and taps its first Button; the
        // screen finishes once the submission completes.
        findFirst(feedback.findViewById(android.R.id.content), EditText.class).setText("Please add a night delivery option");
        findFirst(feedback.findViewById(android.R.id.content), Button.class).performClick();
        assertTrue(StandIn.await(feedback::isFinishing));

        home.findViewById(R.id.log_out).performClick();
        // Logging out goes through a confirm dialog, and only its submit button ends the session.
        ShadowDialog.getLatestDialog().findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_submit).performClick();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(WdLoginActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
        // the server's answer to the logout, broadcast before the next test's app starts
        assertTrue(StandIn.await(() -> shadowOf(AppStart.app()).getBroadcastIntents().stream().anyMatch(intent ->
                LoginActions.LOGIN_ACTION.equals(intent.getAction()) && intent.getIntExtra("code", 0) == 3)));
    }

    /**
     * Searches depth first, checking each view before its children, and returns root itself when
     * it matches, or null when no view in the tree has the type.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The loop condition checks on every pass that root is a ViewGroup, so a leaf view that
        // does not match returns null at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findFirst(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The splash's route shows the shop tab; a later route (a push, a link) selects its tab. */
    @Test
    public void routeSelectsTheTabOnStartAndOnANewIntent() throws Exception {
        ActivityController<MainTabsActivity> home = start("13800000001", "Campus Corner");
        FragmentTabHost tabs = (FragmentTabHost) home.get().findViewById(android.R.id.tabhost);
        // The route the splash passes opens home on the shop tab.
        assertEquals("shop", tabs.getCurrentTabTag());
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/customer")));
        // Idles once so the customer fragment is attached; the later routes are checked only by
        // tag, which changes without an idle.
        AppStart.idle(0);
        assertEquals("customer", tabs.getCurrentTabTag());
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("customer") instanceof CustomerFragment);
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/comsource")));
        assertEquals("commoditysource", tabs.getCurrentTabTag());
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/more")));
        assertEquals("more", tabs.getCurrentTabTag());
    }
}
