package com.jalnelix.campus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnelix.android.feedback.FeedbackActivity;
import com.jalnelix.campus.base.fragment.FragmentRegistry;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.home.activity.AboutActivity;
import com.jalnelix.campus.home.activity.MainTabsActivity;
import com.jalnelix.campus.home.activity.NewsNotificationActivity;
import com.jalnelix.campus.home.view.FragmentTabHost;
import com.jalnelix.campus.home.view.ShopHeadlineView;
import com.jalnelix.campus.home.vap.ShopHomeApi;
import com.jalnelix.campus.home.vap.model.GetShopHomeInfoResponse;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.jalnelix.wdupdate.lib.UpdateManager;
import com.koudai.ApplicationHolder;
import com.koudai.nav.Nav;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.ImageLibOptions;
import com.qualator.network.vap.core.configuration.VapConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home tabs against the stand-in, from a signed-in account, with what CampusLauncher.init
 * sets up (config centre, API layer, login, update, the customer module's registration).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabsTest {
    /** The customer module's tab (its own issue) as CustomerApp registers it. */
    public static class CustomerTab extends Fragment {
    }

    /**
     * Each URL the app opens through Nav, whether or not its screen is in the build yet (the
     * browser, goods, orders and shop screens are other issues).
     */
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();

    static {
        Nav.addPreprocessor(new Nav.Preprocessor() {
            @Override
            public boolean process(Intent intent) {
                OPENED.add(intent.getDataString());
                return true;
            }
        });
    }

    private Application app;
    private volatile GetShopHomeInfoResponse info;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        StandIn.start(app);
        ConfigCenter.getInstance().init(app);
        VapManager.getInstance().init3(app, VapConfig.builder().setSignatureEnabled(true).setHttpDnsEnabled(true)
                .setRetryEnabled(true).setSignatureCode(201962120).setVerbose(false).build());
        LoginManager.instance = null;
        LoginUtils.setLoggingIn(false);
        LoginManager.getInstance().init(app, LoginManager.LoginConfig.getBuilder().setAppName("campus").build());
        UpdateManager.getInstance().init(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        ImageConfig.getInstance().init(app, ImageLibOptions.newBuilder().setCacheName("wdcampus").build());
        FragmentRegistry.getInstance(app).register("customer", CustomerTab.class);
    }

    private void signIn(String phone) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().login(host, 10000);
        ActivityController<WdLoginActivity> screen = Robolectric.buildActivity(WdLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(com.jalnelix.login.R.id.wdl_phone)).setText(phone);
        screen.get().findViewById(com.jalnelix.login.R.id.wdl_login).performClick();
        assertTrue(StandIn.await(screen.get()::isFinishing));
        screen.pause().stop().destroy();
    }

    private MainTabsActivity openHome(String route) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/" + route));
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the URL of the screen it opened. */
    private static String opened(View view) {
        OPENED.clear();
        view.performClick();
        return OPENED.get(0);
    }

    private static String openedFromGrid(GridView grid, int position) {
        OPENED.clear();
        grid.performItemClick(null, position, position);
        return OPENED.get(0);
    }

    private GetShopHomeInfoResponse serverInfo(Activity activity) throws Exception {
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
        signIn("13800000001");
        MainTabsActivity home = openHome("home");
        assertTrue(StandIn.await(() -> "Campus Corner".equals(text(home, R.id.shop_name))));
        assertEquals("\uffe546.50", text(home, R.id.business_today_num));
        assertEquals("4", text(home, R.id.order_today_num));
        assertEquals("36", text(home, R.id.visitor_today_num));
        assertEquals("2", home.findViewById(R.id.delivery_order_num).getContentDescription());
        assertEquals("1", home.findViewById(R.id.paid_order_num).getContentDescription());
        assertEquals(2, ((ShopHeadlineView) home.findViewById(R.id.headline_area)).getChildCount());

        assertEquals("wdc://wdcampus/order/list?orderType=selfSupport&orderState=unship",
                opened(home.findViewById(R.id.delivery_order)));
        assertEquals("wdc://wdcampus/order/list?orderType=cod&orderState=unship",
                opened(home.findViewById(R.id.paid_order)));
        assertEquals(home.getString(R.string.wdc_base_commodity_stock_url), opened(home.findViewById(R.id.com_stock)));
        assertEquals(home.getString(R.string.wdc_base_sell_snacks_url), opened(home.findViewById(R.id.sell_snacks)));
        GridView grid = (GridView) home.findViewById(R.id.bottom_shortcuts);
        assertEquals(4, grid.getCount());
        assertEquals("wdc://wdcampus/good/home", openedFromGrid(grid, 0));
        assertEquals("wdc://wdcampus/order/list", openedFromGrid(grid, 1));
        assertEquals(home.getString(R.string.wdc_home_income_management_url), openedFromGrid(grid, 2));
        assertEquals("wdc://wdcampus/shop/home", openedFromGrid(grid, 3));
    }

    @Test
    public void switchClosesAndReopensTheShopOnTheServer() throws Exception {
        signIn("13800000001");
        MainTabsActivity home = openHome("home/shop");
        assertTrue(StandIn.await(() -> "Campus Corner".equals(text(home, R.id.shop_name))));
        Switch shopSwitch = (Switch) home.findViewById(R.id.shop_status_switch);
        assertFalse(shopSwitch.isChecked());
        shopSwitch.performClick();
        assertTrue(StandIn.await(() -> serverInfo(home).shopStatus == 1));
        shopSwitch.performClick();
        assertTrue(StandIn.await(() -> serverInfo(home).shopStatus == 0));
        assertFalse(shopSwitch.isChecked());
    }

    /** The owner's name is not verified: the blocking notice shows and opening is refused. */
    @Test
    public void refusedOpeningShowsTheMessageAndSetsTheSwitchBack() throws Exception {
        signIn("13800000103");
        MainTabsActivity home = openHome("home");
        assertTrue(StandIn.await(() -> "Night Owl Snacks".equals(text(home, R.id.shop_name))));
        assertTrue(StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(home.getString(R.string.wdj_home_identity_verify), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_title)).getText().toString());
        Switch shopSwitch = (Switch) home.findViewById(R.id.shop_status_switch);
        assertTrue(shopSwitch.isChecked());
        shopSwitch.performClick();
        assertTrue(StandIn.await(() -> home.getString(R.string.wdc_home_change_status_fail).equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shopSwitch.isChecked());
        assertEquals(1, serverInfo(home).shopStatus);
    }

    @Test
    public void commoditySourceTabsEmbedTheBrowserOnTheirConfiguredUrls() throws Exception {
        StandIn.setConfig("{\"commodity_source_find\":\"https://localhost/source/find\"}");
        signIn("13800000001");
        assertTrue(StandIn.await(() -> ConfigCenter.getInstance().fetch("commodity_source_find", String.class) != null));
        MainTabsActivity home = openHome("home/comsource");
        Fragment comSource = home.getSupportFragmentManager().findFragmentByTag("commoditysource");
        assertNotNull(comSource);
        FragmentTabHost tabs = (FragmentTabHost) comSource.getView().findViewById(android.R.id.tabhost);
        assertEquals("findSource", tabs.getCurrentTabTag());
        BrowserFragment find = (BrowserFragment) comSource.getChildFragmentManager().findFragmentByTag("findSource");
        assertEquals("https://localhost/source/find", find.getArguments().getString("url"));
        tabs.setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BrowserFragment purchase = (BrowserFragment) comSource.getChildFragmentManager().findFragmentByTag("myPurchase");
        assertEquals(home.getString(R.string.wdc_home_commodity_source_purchase_url), purchase.getArguments().getString("url"));
    }

    @Test
    public void marketingShortcutsOpenTheirPages() throws Exception {
        signIn("13800000001");
        MainTabsActivity home = openHome("home");
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("marketing");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = (GridView) home.findViewById(R.id.marketing_list);
        int[] urls = {R.string.wdc_home_full_offer_url, R.string.wdc_home_coupon_url,
                R.string.wdc_home_limit_discounts_url, R.string.wdc_home_crazy_bargin_url};
        assertEquals(urls.length, grid.getCount());
        for (int i = 0; i < urls.length; i++) {
            assertEquals(home.getString(urls[i]), openedFromGrid(grid, i));
        }
    }

    @Test
    public void moreTabOpensNotificationsAboutFeedbackAndLogsOut() throws Exception {
        // Logging out ends all of the account's sessions on the stand-in: not the seed's first one.
        signIn("13800000103");
        MainTabsActivity home = openHome("home/more");
        assertEquals("more", ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals("wdc://wdcampus/home/notification", opened(home.findViewById(R.id.news_notification)));
        assertEquals("wdc://wdcampus/home/about", opened(home.findViewById(R.id.about)));

        home.findViewById(R.id.feedback).performClick();
        Intent feedbackIntent = shadowOf(home).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup().get();
        EditText input = findFirst(feedback.findViewById(android.R.id.content), EditText.class);
        input.setText("Please add a night delivery option");
        findFirst(feedback.findViewById(android.R.id.content), android.widget.Button.class).performClick();
        assertTrue(StandIn.await(feedback::isFinishing));

        home.findViewById(R.id.log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_submit).performClick();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(WdLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutShowsTheVersionAndNotificationsTheirState() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", text(about, R.id.app_version));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<NewsNotificationActivity> screen = Robolectric.buildActivity(NewsNotificationActivity.class).setup();
        assertEquals("已关闭", text(screen.get(), R.id.notification_status));
        shadowOf(manager).setNotificationsEnabled(true);
        screen.pause().resume();
        assertEquals("已开启", text(screen.get(), R.id.notification_status));
    }

    @Test
    public void routeSelectsTheTabOnStartAndOnANewIntent() throws Exception {
        signIn("13800000001");
        ActivityController<MainTabsActivity> controller = Robolectric.buildActivity(MainTabsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/customer"))).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FragmentTabHost tabs = (FragmentTabHost) controller.get().findViewById(android.R.id.tabhost);
        assertEquals("customer", tabs.getCurrentTabTag());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/more")));
        assertEquals("more", tabs.getCurrentTabTag());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home")));
        assertEquals("shop", tabs.getCurrentTabTag());
    }
}
