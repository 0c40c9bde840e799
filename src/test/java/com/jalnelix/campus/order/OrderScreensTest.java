/*
 * Robolectric tests that drive the order screens of a signed-in shop owner: the order list with
 * its paging, type menu and state tabs, the order detail, closing an unpaid order, delivering one
 * with an express number and calling a buyer. setUp signs in and opens home, and each test reaches
 * the list from a home shortcut. Views are found by their exact text, then the test climbs to the
 * recycler row or tab that holds them and clicks it. Replies from StandIn arrive asynchronously,
 * so each check after a click polls with StandIn.await, which runs the main looper.
 */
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.browser.BrowserActivity;
import com.jalnelix.campus.order.detail.OrderDetailActivity;
import com.jalnelix.campus.order.recycleview.BaseRecyclerAdapter;
import com.jalnelix.campus.server.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The order screens from the app's start (AppStart): the signed-in shop owner's home opens the
 * order list from its shortcuts; rows and buttons open the detail, dialogs and links (the
 * stand-in's seed-order.json holds the orders).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    /**
     * The application whose shadow records started intents and the latest popup window; every
     * helper that opens a screen reads its queue of started intents.
     */
    private Application app;
    /**
     * The home screen opened in setUp; orderList and the call test start their lists from its
     * shortcuts.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppStart.launchSignedIn("13800000001");
        app = AppStart.app();
        // After sign-in the first started intent is the home screen, which AppStart builds into an
        // activity.
        home = AppStart.open(AppStart.nextStarted()).get();
        AppStart.idle(0);
    }

    /** Taps the view and opens the screen it started. */
    private Activity tap(View view) throws Exception {
        // Without clearing, nextStarted could return an intent left from an earlier screen instead
        // of the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        return AppStart.open(AppStart.nextStarted()).get();
    }

    /** The home screen's "orders" shortcut: all types, unshipped. */
    private Activity orderList() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        ((GridView) home.findViewById(R.id.bottom_shortcuts)).performItemClick(null, 1, 1);
        // Position 1 of the shortcut grid is the orders shortcut; the list screen it starts is
        // opened the same way as in tap.
        return AppStart.open(AppStart.nextStarted()).get();
    }

    private static View decor(Activity screen) {
        // The decor view holds the activity's whole window, so text searches cover the toolbar and
        // the content alike.
        return screen.getWindow().getDecorView();
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_orderlist);
    }

    /** Waits until the shown list holds that many orders. */
    private static void awaitRows(final Activity screen, final int count) throws Exception {
        // The adapter's data count is the number of orders loaded so far. A null list, before the
        // layout exists, counts as not ready, and after ten seconds the assertion fails with the
        // expected count in its message.
        assertTrue("rows " + count, StandIn.await(() -> list(screen) != null
                && ((BaseRecyclerAdapter) list(screen).getAdapter()).getDataCount() == count));
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals the string,
     * so a search for "发货" does not match a view showing "已发货"; returns null when no view matches.
     */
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
        // When the list or the order's text is not there yet, text returns null and so does this
        // method, which lets callers poll on it.
        View view = text(list(screen), orderId);
        // Climbs from the matching label to the direct child of the recycler, which is the row
        // view with its buttons.
        while (view != null && view.getParent() != list(screen)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a state tab of the list screen. */
    private static void tab(Activity screen, String name) {
        View bar = screen.findViewById(R.id.layout_order_statebar);
        View view = text(bar, name);
        // The tab name must be in the bar: a missing name leaves view null and this loop throws.
        while (view.getParent() != bar) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The ACTION_CALL started, if any, past the other starts (permission requests). */
    private static Intent startedCall() {
        // Drains the whole queue of started intents, so a later call sees only starts made after
        // this one; null means no call was started.
        for (Intent next; (next = AppStart.nextStarted()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static void choose(PopupWindow popup, String item) {
        // Row views are made by asking the adapter for each position, not read from the ListView's
        // children; the first row whose label matches is clicked, and an unknown item fails the
        // test.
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
        // The loop condition also stops at views that are not groups, which have no children to
        // search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private PopupWindow latestPopup() {
        // The most recent popup the application showed, such as the type menu, the "更多状态" menu or
        // the express company list.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void unshippedListPagesByTenSwitchesTypeAndOpensTheDetail() throws Exception {
        Activity screen = orderList();
        awaitRows(screen, 10); // all types, unshipped: a first page of ten

        ((View) screen.findViewById(R.id.tv_toolbar_order_type).getParent()).performClick();
        // Choosing a type in the toolbar's popup reloads the list, again with a first page of ten.
        choose(latestPopup(), "自营订单");
        awaitRows(screen, 10);
        View first = list(screen).getChildAt(0);
        Activity detail = tap(first);
        assertTrue(detail instanceof OrderDetailActivity);
        // The detail receives the order id shown in the row as the orderId query parameter of its
        // intent data.
        assertEquals(((TextView) first.findViewById(R.id.tv_orderlist_item_transaction_code)).getText().toString(),
                detail.getIntent().getData().getQueryParameter("orderId"));

        // Scrolling to the last adapter position makes the list load its next page.
        list(screen).scrollToPosition(list(screen).getAdapter().getItemCount() - 1);
        awaitRows(screen, 11); // the next page: the eleventh self-support order
    }

    @Test
    public void shippedDetailShowsItsExpressBlockInAnyLocaleAndOpensItsLogistics() throws Exception {
        // The default locale is global to the JVM, so it is saved here and restored in finally for
        // the tests that follow.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale: prices must still parse back
        try {
            Activity screen = orderList();
            tab(screen, "已发货");
            // The shipped tab reloads from the server; the row appears only once its reply has
            // been shown.
            assertTrue(StandIn.await(() -> row(screen, "1015") != null));
            Activity detail = tap(row(screen, "1015"));
            // The detail loads its order asynchronously; its status text shows once it has.
            assertTrue(StandIn.await(() -> text(decor(detail), "已发货") != null));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.view_order_detail_express_content).getVisibility());
            assertTrue(((TextView) detail.findViewById(R.id.tv_order_detail_express_value_info)).getText().toString().contains("SF1000001"));
            assertNotNull(text(decor(detail), "李明"));
            assertNotNull(text(decor(detail), "¥21.80")); // 2 x 4.5 + 12.8
            // Because text matches whole strings, this checks that no button reads exactly "发货" on
            // an order already shipped.
            assertNull(text(decor(detail), "发货"));
            Activity logistics = tap(text(decor(detail), "物流详情"));
            assertTrue(logistics instanceof BrowserActivity);
            // The browser is opened with the express number in its data.
            assertEquals("https://localhost/express?no=SF1000001", logistics.getIntent().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unpaidOrderCanBeClosedAndMovesToTheClosedList() throws Exception {
        Activity screen = orderList();
        tab(screen, "待付款");
        assertTrue(StandIn.await(() -> row(screen, "1014") != null));
        View unpaid = row(screen, "1014");
        // An unpaid row offers contact and close, but neither delivery nor logistics.
        assertNotNull(text(unpaid, "联系买家"));
        assertNull(text(unpaid, "发货"));
        assertNull(text(unpaid, "物流详情"));
        text(unpaid, "关闭订单").performClick();
        // Closing asks for confirmation in a dialog first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_allow_close_order).performClick();
        // The closed order leaves the unpaid tab, which then has no rows.
        awaitRows(screen, 0);
        assertEquals("订单关闭成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // The "更多状态" tab opens a popup of further states instead of filtering at once.
        tab(screen, "更多状态");
        choose(latestPopup(), "已关闭");
        awaitRows(screen, 2); // the seed's closed order and this one
    }

    /** Also: a detail left open behind the list keeps its own order when another is delivered. */
    @Test
    public void deliveringNeedsANumberThenMovesTheOrderToShippedWithItsExpress() throws Exception {
        Activity screen = orderList();
        tab(screen, "更多状态");
        choose(latestPopup(), "已完成");
        // Order 1016 is opened from the finished state; its detail stays open behind the list for
        // the last check.
        assertTrue(StandIn.await(() -> row(screen, "1016") != null));
        Activity finished = tap(row(screen, "1016"));
        assertTrue(StandIn.await(() -> text(decor(finished), "已完成") != null));

        ((View) screen.findViewById(R.id.tv_toolbar_order_type).getParent()).performClick();
        // Switching the type to distribution orders narrows the unshipped tab to one row, order
        // 1013.
        choose(latestPopup(), "分销订单");
        tab(screen, "待发货");
        awaitRows(screen, 1);
        text(row(screen, "1013"), "发货").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView company = (TextView) dialog.findViewById(R.id.tv_order_edit_express_head_text);
        EditText number = (EditText) dialog.findViewById(R.id.et_order_edit_express_id);
        // the companies come from the server after the local "no logistics" entry
        assertTrue(StandIn.await(() -> {
            // The head is clicked again on each poll until a click leaves a showing popup.
            dialog.findViewById(R.id.view_order_edit_express_head).performClick();
            return latestPopup() != null && latestPopup().isShowing();
        }));
        // Four entries: the local "no logistics" entry followed by three from the server.
        assertEquals(4, findList(latestPopup().getContentView()).getAdapter().getCount());
        choose(latestPopup(), "顺丰速运");
        assertEquals("顺丰速运", company.getText().toString());
        // The express number field shows once a company from the list is chosen.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_order_edit_express_id).getVisibility());

        dialog.findViewById(R.id.tv_order_edit_express_commit).performClick();
        // An empty number keeps the dialog open and shows the tip as the field's hint instead of
        // sending.
        assertEquals(app.getString(R.string.wdc_order_edit_express_id_null_tip), number.getHint().toString());
        assertTrue(dialog.isShowing());

        number.setText("SF200");
        dialog.findViewById(R.id.tv_order_edit_express_commit).performClick();
        // The delivered order leaves the distribution unshipped tab, which then has no rows.
        awaitRows(screen, 0);
        assertEquals("订单发货成功", ShadowToast.getTextOfLatestToast());

        tab(screen, "已发货");
        // Under the shipped tab the delivered order is the only distribution row.
        awaitRows(screen, 1);
        Activity detail = tap(row(screen, "1013"));
        assertTrue(StandIn.await(() -> text(decor(detail), "已发货") != null));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_order_detail_express_content).getVisibility());
        assertTrue(((TextView) detail.findViewById(R.id.tv_order_detail_express_value_info)).getText().toString().contains("SF200"));
        assertNotNull(text(decor(finished), "已完成"));
    }

    /** From the home screen's cash-on-delivery shortcut (unshipped). */
    @Test
    public void contactingTheBuyerCallsOnlyWithThePhonePermission() throws Exception {
        // The shortcut opens the list directly; tap returns that started screen.
        Activity screen = tap(home.findViewById(R.id.paid_order));
        awaitRows(screen, 1);
        text(row(screen, "1012"), "联系买家").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The contact dialog shows the buyer's phone number before any call.
        assertEquals("13900000001", ((TextView) dialog.findViewById(R.id.tv_dialog_contact_buyer_content)).getText().toString());

        // refused: the system answers the request with a denial
        dialog.findViewById(R.id.tv_allow_call).performClick();
        // Runs pending main-looper work so the permission request fragment added by the click can
        // be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Fragment asking = screen.getFragmentManager().findFragmentByTag("koudai_permission_request");
        // The denial is delivered straight to that fragment, with request code 1, as the system's
        // answer to its request.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.wdc_order_dialog_deny_permission), ShadowToast.getTextOfLatestToast());
        // After a denial only the toast appears; no ACTION_CALL intent was started.
        assertNull(startedCall());

        // With the permission granted up front, the same click starts the call without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.tv_allow_call).performClick();
        Intent call = startedCall();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        // Starting the call also dismisses the contact dialog.
        assertTrue(!dialog.isShowing());
    }
}
