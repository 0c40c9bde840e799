package com.jalnelix.campus.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.order.detail.OrderDetailActivity;
import com.jalnelix.campus.order.recycleview.BaseRecyclerAdapter;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.koudai.ApplicationHolder;
import com.koudai.nav.Nav;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.VapConfig;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.ImageLibOptions;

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

import java.util.Locale;

/**
 * The order screens opened by their wdc:// routes, as the shop screen does, from an account
 * signed in on the stand-in (whose seed-order.json holds the orders). The app's start is not in
 * the build yet, so the set-up does what CampusLauncher.init does for images, the API and login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderScreensTest {
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        ImageConfig.getInstance().init(app, ImageLibOptions.newBuilder().setCacheName("wdcampus").build());
        StandIn.start(app);
        VapManager.getInstance().init3(app, VapConfig.builder().setSignatureEnabled(true)
                .setSignatureCode(201962120).setRetryEnabled(true).setVerbose(false).build());
        LoginManager.instance = null;
        LoginUtils.setLoggingIn(false);
        LoginManager.getInstance().init(app, LoginManager.LoginConfig.getBuilder().setAppName("campus").build());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().login(host, 1);
        ActivityController<WdLoginActivity> login = Robolectric.buildActivity(WdLoginActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        ((EditText) login.get().findViewById(com.jalnelix.login.R.id.wdl_phone)).setText("13800000001");
        login.get().findViewById(com.jalnelix.login.R.id.wdl_login).performClick();
        assertTrue(StandIn.await(login.get()::isFinishing));
        while (shadowOf(host).getNextStartedActivity() != null) {
            // only the screens each test opens stay
        }
    }

    /** Opens a route from the host as the app does and starts the screen it resolves to. */
    private Activity open(String route) throws Exception {
        assertTrue(UrlRouter.open(host, UrlRouter.buildUrl(route)));
        return start(shadowOf(host).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_orderlist);
    }

    /** Waits until the shown list holds that many orders. */
    private static void awaitRows(final Activity screen, final int count) throws Exception {
        assertTrue("rows " + count, StandIn.await(() -> list(screen) != null
                && ((BaseRecyclerAdapter) list(screen).getAdapter()).getDataCount() == count));
    }

    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row of an order: the recycler's child that shows its id. */
    private static View row(Activity screen, String orderId) {
        View view = text(list(screen), orderId);
        while (view != null && view.getParent() != list(screen)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a state tab of the list screen. */
    private static void tab(Activity screen, String name) {
        View bar = screen.findViewById(R.id.layout_order_statebar);
        View view = text(bar, name);
        while (view.getParent() != bar) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The ACTION_CALL started from the screen, if any, past the other starts (permission requests). */
    private static Intent startedCall(Activity screen) {
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static void choose(PopupWindow popup, String item) {
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View view = items.getAdapter().getView(i, null, items);
            TextView label = text(view, item);
            if (label != null) {
                // the adapters listen on the row or its label
                if (!label.performClick()) {
                    view.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void unshippedListPagesByTenSwitchesTypeAndOpensTheDetail() throws Exception {
        Activity screen = open("order/list");
        awaitRows(screen, 10); // all types, unshipped: a first page of ten

        ((View) screen.findViewById(R.id.tv_toolbar_order_type).getParent()).performClick();
        choose(latestPopup(), "自营订单");
        awaitRows(screen, 10);
        View first = list(screen).getChildAt(0);
        first.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((TextView) first.findViewById(R.id.tv_orderlist_item_transaction_code)).getText().toString(),
                detail.getData().getQueryParameter("orderId"));

        list(screen).scrollToPosition(list(screen).getAdapter().getItemCount() - 1);
        awaitRows(screen, 11); // the next page: the eleventh self-support order
    }

    @Test
    public void detailShowsTheShippedOrderWithItsExpressBlockInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale: prices must still parse back
        try {
            Activity screen = open("order/detail?orderId=1015");
            assertTrue(StandIn.await(() -> text(screen.getWindow().getDecorView(), "已发货") != null));
            View root = screen.getWindow().getDecorView();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.view_order_detail_express_content).getVisibility());
            assertTrue(((TextView) screen.findViewById(R.id.tv_order_detail_express_value_info)).getText().toString().contains("SF1000001"));
            assertNotNull(text(root, "李明"));
            assertNotNull(text(root, "¥21.80")); // 2 x 4.5 + 12.8
            assertNull(text(root, "发货"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void operationBarShowsTheOrdersActionsAndOpensItsLogistics() throws Exception {
        Activity screen = open("order/list?orderState=unpay");
        awaitRows(screen, 1);
        View unpaid = row(screen, "1014");
        assertNotNull(text(unpaid, "联系买家"));
        assertNotNull(text(unpaid, "关闭订单"));
        assertNull(text(unpaid, "发货"));
        assertNull(text(unpaid, "物流详情"));

        Activity detail = open("order/detail?orderId=1015");
        assertTrue(StandIn.await(() -> text(detail.getWindow().getDecorView(), "物流详情") != null));
        final String[] asked = new String[1];
        Nav.addPreprocessor(intent -> {
            asked[0] = intent.getDataString();
            return true; // no page for https here until the browser comes in: nothing opens
        });
        text(detail.getWindow().getDecorView(), "物流详情").performClick();
        assertEquals("https://localhost/express?no=SF1000001", asked[0]);
    }

    @Test
    public void closingAnOrderMovesItToTheClosedList() throws Exception {
        Activity screen = open("order/list?orderType=selfSupport&orderState=unpay");
        awaitRows(screen, 1);
        text(row(screen, "1014"), "关闭订单").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_allow_close_order).performClick();
        awaitRows(screen, 0);
        assertEquals("订单关闭成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        tab(screen, "更多状态");
        choose(latestPopup(), "已关闭");
        awaitRows(screen, 1);
        assertNotNull(row(screen, "1014"));
    }

    @Test
    public void deliveringNeedsANumberThenMovesTheOrderToShippedWithItsExpress() throws Exception {
        Activity screen = open("order/list?orderType=distribution&orderState=unship");
        awaitRows(screen, 1);
        text(row(screen, "1013"), "发货").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView company = (TextView) dialog.findViewById(R.id.tv_order_edit_express_head_text);
        EditText number = (EditText) dialog.findViewById(R.id.et_order_edit_express_id);
        // the companies come from the server after the local "no logistics" entry
        assertTrue(StandIn.await(() -> {
            dialog.findViewById(R.id.view_order_edit_express_head).performClick();
            return latestPopup() != null && latestPopup().isShowing();
        }));
        assertEquals(4, findList(latestPopup().getContentView()).getAdapter().getCount());
        choose(latestPopup(), "顺丰速运");
        assertEquals("顺丰速运", company.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_order_edit_express_id).getVisibility());

        dialog.findViewById(R.id.tv_order_edit_express_commit).performClick();
        assertEquals(app.getString(R.string.wdc_order_edit_express_id_null_tip), number.getHint().toString());
        assertTrue(dialog.isShowing());

        number.setText("SF200");
        dialog.findViewById(R.id.tv_order_edit_express_commit).performClick();
        awaitRows(screen, 0);
        assertEquals("订单发货成功", ShadowToast.getTextOfLatestToast());

        tab(screen, "已发货");
        awaitRows(screen, 1);
        row(screen, "1013").performClick();
        Activity detail = start(shadowOf(screen).getNextStartedActivity());
        assertTrue(StandIn.await(() -> text(detail.getWindow().getDecorView(), "已发货") != null));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_order_detail_express_content).getVisibility());
        assertTrue(((TextView) detail.findViewById(R.id.tv_order_detail_express_value_info)).getText().toString().contains("SF200"));
    }

    @Test
    public void contactingTheBuyerCallsOnlyWithThePhonePermission() throws Exception {
        Activity screen = open("order/list?orderType=cod&orderState=unship");
        awaitRows(screen, 1);
        text(row(screen, "1012"), "联系买家").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13900000001", ((TextView) dialog.findViewById(R.id.tv_dialog_contact_buyer_content)).getText().toString());

        // refused: the system answers the request with a denial
        dialog.findViewById(R.id.tv_allow_call).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Fragment asking = screen.getFragmentManager().findFragmentByTag("koudai_permission_request");
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.wdc_order_dialog_deny_permission), ShadowToast.getTextOfLatestToast());
        assertNull(startedCall(screen));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.tv_allow_call).performClick();
        Intent call = startedCall(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void detailReloadsOnlyForItsOwnOrder() throws Exception {
        Activity screen = open("order/detail?orderId=1016");
        assertTrue(StandIn.await(() -> text(screen.getWindow().getDecorView(), "已完成") != null));
        OrderDetail other = new OrderDetail();
        other.orderId = "1001";
        screen.sendBroadcast(new Intent("intent.action.deliveryOrder").putExtra("orderDetail", other));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(text(screen.getWindow().getDecorView(), "已完成"));
        assertEquals(View.VISIBLE, screen.findViewById(com.jalnelix.campus.base.R.id.wdc_base_layout_wrap).getVisibility());
    }
}
