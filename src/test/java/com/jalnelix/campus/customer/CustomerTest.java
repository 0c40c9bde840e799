package com.jalnelix.campus.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.home.activity.MainTabsActivity;
import com.jalnelix.campus.customer.contact.ContactActivity;
import com.jalnelix.campus.customer.customerlist.CustomerFragment;
import com.jalnelix.campus.customer.detail.CustomerDetailActivity;
import com.jalnelix.campus.customer.recycleview.HeaderFooterAdapter;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.koudai.compat.permission.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The customer tab, list, detail and contact screens from the app's start against the stand-in: the
 * start loads CustomerApp, which registers the tab that home shows for wdc://wdcampus/home/customer;
 * rows and buttons open the wdc:// routes through UrlRouter.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * The application from AppStart; its shadow records every started activity, so nextRoute reads
     * the intents in the order the taps produced them.
     */
    private Application app;
    /**
     * The home activity built in setUp, used as the context for login and for UrlRouter.open.
     */
    private ActivityController<MainTabsActivity> host;

    @Before
    public void setUp() throws Exception {
        // the app's start: CampusLauncher's phases (API layer, login, images, the lifecycle modules
        // of R.array.campus_module_list: CustomerApp) and a signed-in shop owner going home
        AppStart.launchSignedIn("13800000001");
        app = AppStart.app();
        // Drops the intents the launch itself started, so that the first getNextStartedActivity in
        // a test returns one caused by the test's own tap.
        shadowOf(app).clearNextStartedActivities();
        // A VIEW intent on the customer route makes home select the customer tab; setup runs the
        // activity through create, start and resume.
        host = Robolectric.buildActivity(MainTabsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wdc://wdcampus/home/customer"))).setup();
        // Runs posted main-thread work so the tab's fragment transactions have committed before
        // openTab looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as a user would: LoginManager starts the login screen for a result from host, and
     * that screen is built from the started intent, given the phone number and sent with its login
     * button.
     */
    private void signIn(String phone) throws Exception {
        LoginManager.getInstance().login(host.get(), 10000);
        ActivityController<WdLoginActivity> screen = Robolectric.buildActivity(WdLoginActivity.class,
                shadowOf(host.get()).getNextStartedActivityForResult().intent).setup();
        ((EditText) screen.get().findViewById(com.jalnelix.login.R.id.wdl_phone)).setText(phone);
        screen.get().findViewById(com.jalnelix.login.R.id.wdl_login).performClick();
        // Waits for the login screen to finish itself; assertTrue fails the test if StandIn.await
        // reports that it never did.
        assertTrue(StandIn.await(screen.get()::isFinishing));
        // Tears the login screen down and clears its starts, so later nextRoute calls see only
        // routes that come from the tab.
        screen.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        // The tests that call this expect the tab's list to show the new account's customers after
        // this resume.
        host.pause().resume(); // back on the tab
    }

    private CustomerFragment openTab() {
        return (CustomerFragment) host.get().getSupportFragmentManager().findFragmentByTag("customer");
    }

    private static RecyclerView list(CustomerFragment tab) {
        // The list lives in whichever child fragment currently fills layout_customer_content, so
        // after chooseType this returns the chosen type's list and not the first one.
        Fragment shown = tab.getChildFragmentManager().findFragmentById(R.id.layout_customer_content);
        return (RecyclerView) shown.getView().findViewById(R.id.rv_customer_list);
    }

    private static int rows(CustomerFragment tab) {
        // Uses the data size rather than the item count: with 20 data rows the load-more footer
        // sits at adapter position 20 and is not counted here.
        return ((HeaderFooterAdapter) list(tab).getAdapter()).getDataSize();
    }

    private static boolean rowsAre(CustomerFragment tab, int count) throws Exception {
        // Loading is asynchronous, so the count is awaited; a plain check straight after a tap
        // could still see the previous count.
        return StandIn.await(() -> rows(tab) == count);
    }

    /**
     * Type buttons are the children of layout_customer_type in display order, with index 0 being
     * the type shown first.
     */
    private static void chooseType(CustomerFragment tab, int index) {
        ((LinearLayout) tab.getView().findViewById(R.id.layout_customer_type)).getChildAt(index).performClick();
        // Idles the main looper so the child fragment swap caused by the click is committed before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requires the started data to begin with the route followed by "?", so the route must carry a
     * query string; a missing start gives a null intent and fails the test.
     */
    private Intent nextRoute(String path) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The actual data string is the failure message, so a wrong route is printed in full.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("wdc://wdcampus/" + path + "?"));
        return intent;
    }

    private ActivityController<CustomerDetailActivity> openDetail(String buyerId) throws Exception {
        assertTrue(UrlRouter.open(host.get(), UrlRouter.buildUrl("customer/detail", Collections.singletonMap("buyerId", buyerId))));
        Intent route = nextRoute("customer/detail");
        assertEquals(CustomerDetailActivity.class.getName(), route.getComponent().getClassName());
        ActivityController<CustomerDetailActivity> detail = Robolectric.buildActivity(CustomerDetailActivity.class, route).setup();
        // A non-empty order count marks the detail as loaded; the tests read the other detail
        // fields only after this wait.
        assertTrue(StandIn.await(() -> text(detail.get(), R.id.tv_customer_detail_ordercount).length() > 0));
        return detail;
    }

    private ContactActivity openContact(String buyerId) throws Exception {
        // The detail screen's contact button starts the contact route with the same customer.
        openDetail(buyerId).get().findViewById(R.id.tv_contact_customer).performClick();
        Intent route = nextRoute("customer/contact");
        assertEquals(ContactActivity.class.getName(), route.getComponent().getClassName());
        return Robolectric.buildActivity(ContactActivity.class, route).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the empty-list tip's text, or null when the tip group is not VISIBLE or its first
     * child's first child is not a TextView; a null lets the awaited equals checks keep returning
     * false instead of throwing.
     */
    private static String tipText(CustomerFragment tab) {
        Fragment shown = tab.getChildFragmentManager().findFragmentById(R.id.layout_customer_content);
        ViewGroup tip = (ViewGroup) shown.getView().findViewById(R.id.layout_customer_list_tip);
        View shownTip = tip.getVisibility() == View.VISIBLE ? ((ViewGroup) tip.getChildAt(0)).getChildAt(0) : null;
        return shownTip instanceof TextView ? ((TextView) shownTip).getText().toString() : null;
    }

    @Test
    public void tabShowsEachTypeOnceAndReloadsAfterALogin() throws Exception {
        CustomerFragment tab = openTab();
        LinearLayout types = (LinearLayout) tab.getView().findViewById(R.id.layout_customer_type);
        // Exactly three customer types are shown, and the second button carries the new-customer
        // label.
        assertEquals(3, types.getChildCount());
        assertEquals("7日新客", ((TextView) types.getChildAt(1).findViewById(R.id.tv_customer_type_name)).getText());
        assertTrue(rowsAre(tab, 20));
        // Keeps the first type's child fragment so that returning to that type can be shown to
        // reuse it.
        Fragment all = tab.getChildFragmentManager().findFragmentById(R.id.layout_customer_content);

        chooseType(tab, 1);
        assertTrue(rowsAre(tab, 8)); // first order under 7 days old
        chooseType(tab, 2);
        assertTrue(rowsAre(tab, 8)); // nothing bought for 30 days
        chooseType(tab, 0);
        // Back on the first type, the same fragment instance returns and its rows are read without
        // waiting, so its list is kept rather than fetched again.
        assertSame(all, tab.getChildFragmentManager().findFragmentById(R.id.layout_customer_content));
        assertEquals(20, rows(tab));

        signIn("13800000002"); // another shop: its one customer
        // The all-customers list reloads for the other shop and shrinks from 20 rows to 1.
        assertTrue(rowsAre(tab, 1));
    }

    @Test
    public void listLoadsTwentyAPageThenMoreAndATapOpensTheDetail() throws Exception {
        CustomerFragment tab = openTab();
        assertTrue(rowsAre(tab, 20));
        RecyclerView list = list(tab);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        // An exact 480 by 6000 layout gives the RecyclerView room to bind the rows and the footer;
        // without a layout, findViewHolderForAdapterPosition has no holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        // Position 20 is the first one after the 20 data rows, which is the footer.
        View footer = list.findViewHolderForAdapterPosition(20).itemView;
        footer.performClick(); // the load-more footer
        // The second page adds 4 rows, for 24 in all.
        assertTrue(rowsAre(tab, 24));
        // With 24 rows loaded, the footer shows its end tip.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_customer_end_tip).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent route = nextRoute("customer/detail");
        assertEquals("b03", route.getData().getQueryParameter("buyerId")); // the latest buyer first
        assertEquals(CustomerDetailActivity.class.getName(), route.getComponent().getClassName());
        // Opening the detail leaves the loaded rows unchanged at 24.
        assertEquals(24, adapter.getDataSize());
    }

    @Test
    public void emptyListsShowTheirTypesEmptyView() throws Exception {
        signIn("13800000002"); // one silent customer, no new ones
        CustomerFragment tab = openTab();
        assertTrue(rowsAre(tab, 1));
        chooseType(tab, 1);
        // For the new-customer type with no matches, the tip shows that type's own empty text.
        assertTrue(StandIn.await(() -> "7天内没有新顾客".equals(tipText(tab))));

        signIn("13900000077"); // a new account: no customers at all
        // After a sign-in with no customers at all, the same tab shows the empty text of the first
        // type.
        assertTrue(StandIn.await(() -> "还没有顾客，快去分享店铺吧".equals(tipText(tab))));
    }

    @Test
    public void detailShowsTheCustomerStatsAndFavouriteGoods() throws Exception {
        CustomerDetailActivity detail = openDetail("b01").get();
        assertEquals("小林", text(detail, R.id.tv_customer_nickname));
        assertEquals("姓名：林晓", text(detail, R.id.tv_customer_realname));
        // The detail shows counts as plain numbers and money as ¥ with two decimals.
        assertEquals("3", text(detail, R.id.tv_customer_detail_ordercount));
        assertEquals("¥30.00", text(detail, R.id.tv_customer_detail_order_highest));
        assertEquals("¥61.00", text(detail, R.id.tv_customer_detail_total_pays));
        assertEquals("6", text(detail, R.id.tv_customer_detail_buy_types));
        ViewGroup favourites = (ViewGroup) detail.findViewById(R.id.layout_customer_detail_favorite_goods);
        // Each favourite good adds one row view, and every pair of neighbouring rows is separated
        // by a divider view, so 6 goods give 11 children.
        assertEquals(6 + 5, favourites.getChildCount()); // rows and the dividers between them
        View first = favourites.getChildAt(0);
        assertEquals("薯片", ((TextView) first.findViewById(R.id.tv_favorite_good_name)).getText());
        assertEquals("4件", ((TextView) first.findViewById(R.id.tv_favorite_good_count)).getText());
    }

    @Test
    public void contactCallsTextsCopiesAndOpensWeChat() throws Exception {
        // Both permissions are granted up front, so the call and text taps start their intents
        // directly and no permission request is made.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        ContactActivity contact = openContact("b01");
        assertEquals("13900000001", text(contact, R.id.wdc_customer_phone_num));

        contact.findViewById(R.id.wdc_customer_call).performClick();
        // The call is started from the contact screen itself, so its shadow, not the
        // application's, holds the intent.
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        contact.findViewById(R.id.wdc_customer_send).performClick();
        assertEquals("smsto:13900000001", shadowOf(contact).getNextStartedActivity().getDataString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        contact.findViewById(R.id.wdc_customer_phone_txt).performClick();
        // Tapping the copy label next to the number copies the number to the clipboard and shows a
        // toast.
        assertEquals("13900000001", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the messaging app's package with the shadow package manager, so the contact
        // screen finds it installed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        contact.findViewById(R.id.wdc_customer_weixin_txt).performClick();
        // Its copy tap puts the customer's account name on the clipboard and then starts that
        // app's launcher activity with ACTION_MAIN.
        assertEquals("wx_b01", clipboard.getText().toString());
        Intent open = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }

    @Test
    public void contactRefusesWithoutPermissionOrWeChat() throws Exception {
        ContactActivity contact = openContact("b01");
        contact.findViewById(R.id.wdc_customer_call).performClick();
        // Idles so the permission request fragment, which the call tap adds, is attached before it
        // is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionUtils.RequestFragment ask = (PermissionUtils.RequestFragment)
                contact.getFragmentManager().findFragmentByTag("koudai_permission_request");
        // Answers the request as a user who denies CALL_PHONE, with request code 1.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.wdc_customer_contact_deny_permission), ShadowToast.getTextOfLatestToast());
        // The only activity started is the system permission request; the check after it shows
        // that no call intent follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contact).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(contact).getNextStartedActivity()); // no call

        // With no messaging app installed, the tap shows a toast and starts nothing.
        contact.findViewById(R.id.wdc_customer_weixin_txt).performClick();
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void customerWithNoPhoneNumberCanNotBeCalledOrCopied() throws Exception {
        // Customer b02 has neither a phone number nor an account name, so both fields show their
        // placeholders.
        ContactActivity contact = openContact("b02");
        assertEquals("暂无手机号码", text(contact, R.id.wdc_customer_phone_num));
        assertEquals("暂无微信昵称", text(contact, R.id.wdc_customer_weixin_num));
        // Both copy labels are hidden with INVISIBLE, and the call and text buttons are disabled,
        // so nothing can be copied, called or sent.
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.wdc_customer_phone_txt).getVisibility());
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.wdc_customer_weixin_txt).getVisibility());
        assertFalse(contact.findViewById(R.id.wdc_customer_call).isEnabled());
        assertFalse(contact.findViewById(R.id.wdc_customer_send).isEnabled());
        assertEquals("阿杰", text(contact, R.id.wdc_home_contact_user_nickname));
    }
}
