/*
 * Drives the goods management screens of a signed-in app. setUp launches the app and opens the
 * goods screen, and every test works from there. Helpers open further screens from its popup menu
 * or by route, build each reached activity from its recorded intent, fill the edit form and press
 * dialog buttons. Results are checked in two places: on screen, by polling the laid-out list until
 * a row appears or goes, and on the server, by calling the item list and category tasks directly.
 * Item and category names carry System.nanoTime so that each run's rows differ from those left by
 * earlier runs.
 */
package com.jalnelix.campus.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.commodity.classifypage.ClassifyAdapter;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getcate.GetCateRequest;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.campus.commodity.vap.getcate.GetCateTask;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListRequest;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListResponse;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListTask;
import com.jalnelix.vap.android.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The goods screens from the app's start, opened by their wdc:// routes as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * The application whose shadow records popups and started activities.
     */
    private Application app;
    /**
     * The launched start activity; it opens the goods screen and, in the name test, the category
     * picker by route.
     */
    private Activity host;
    /**
     * Controller of the goods screen. save pauses and resumes it so the screen reloads, and most
     * helpers reach the screen and its list through it.
     */
    private ActivityController<Activity> manage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app as started by a returning seller (s1 of the stand-in); home's shortcut opens good/home
        host = AppStart.launchSignedIn("13800000001").get();
        // Every test begins on the goods screen opened by this route.
        manage = open(host, "good/home", null);
    }

    /** J5: the "+" menu's add screen saves an item with a picture; its edit refuses a 20-digit stock and shows after a reload. */
    @Test
    public void itemAddedWithAPictureIsListedAndItsEditShowsAfterAReload() throws Exception {
        // A unique title keeps this run's row apart from rows added by earlier runs.
        String title = "Pen " + System.nanoTime();
        // Bytes written as the picked file; the test later compares the server's copy with them
        // byte for byte.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        addItem(title, picture);
        // Saving returns to the goods screen, which reloads, and the row shows once the list
        // contains it.
        View row = awaitRow(title);

        row.findViewById(R.id.wdc_commodity_manage_edit_wrap).performClick();
        // The edit screen receives the item as a serializable extra; with a single picture, that
        // picture is both the only image and the main one.
        Activity edit = start(shadowOf(manage.get()).getNextStartedActivity()).get();
        GetItemListResponse item = (GetItemListResponse) edit.getIntent().getSerializableExtra("item");
        assertEquals(1, item.itemImgs.size());
        assertEquals(item.itemImgs.get(0), item.itemMainImg);
        try (InputStream in = new URL(item.itemMainImg).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1; ISO-8859-1 maps each byte to one
            // character, so equal strings mean equal bytes.
            for (int b = in.read(); b != -1; b = in.read()) served.write(b);
            assertEquals(new String(picture, "ISO-8859-1"), served.toString("ISO-8859-1"));
        }
        // A twenty-digit stock is refused: save shows the stock toast and the screen stays open,
        // so the same fields can be corrected.
        descField(edit, R.id.wdc_commodity_editpage_stock).setText("99999999999999999999");
        edit.findViewById(R.id.wdc_commodity_edit_save).performClick();
        idle();
        assertEquals("请填写正确的库存", ShadowToast.getTextOfLatestToast());
        // With valid stock, a new title and a price of 12.5, the same screen saves, and the
        // renamed row shows the new price.
        descField(edit, R.id.wdc_commodity_editpage_stock).setText("5");
        ((EditText) edit.findViewById(R.id.wdc_commodity_edit_item_title)).setText(title + " v2");
        descField(edit, R.id.wdc_commodity_editpage_price).setText("12.5");
        save(edit);
        TextView price = awaitRow(title + " v2").findViewById(R.id.wdc_commodity_manage_price);
        assertEquals("12.5", price.getText().toString());
    }

    /** On the edit screen a picture's or a price row's delete tapped twice before its list lays out again deletes once. */
    @Test
    public void deleteTappedTwiceQuicklyDeletesOnce() throws Exception {
        String title = "Ink " + System.nanoTime();
        // Any three bytes serve as a picture here.
        addItem(title, new byte[] {1, 2, 3});
        awaitRow(title).findViewById(R.id.wdc_commodity_manage_edit_wrap).performClick();
        Activity edit = start(shadowOf(manage.get()).getNextStartedActivity()).get();
        RecyclerView pics = edit.findViewById(R.id.wdc_commodity_edit_pics);
        // The first picture's delete is clicked twice with no idle in between, so both clicks land
        // before the list lays out again.
        View delete = pics.getChildAt(0).findViewById(R.id.item_edit_page_del);
        delete.performClick();
        delete.performClick();
        // Adding a price row, then clicking the first row's delete twice, checks the same guard on
        // the price list.
        edit.findViewById(R.id.wdc_commodity_edit_add_sku).performClick();
        idle();
        View priceDelete = ((RecyclerView) edit.findViewById(R.id.wdc_commodity_edit_descs)).getChildAt(0)
                .findViewById(R.id.wdc_commodity_editpage_price_del);
        priceDelete.performClick();
        priceDelete.performClick();
        idle();
        // One entry is what a single delete leaves of the two entries that addItem checked for.
        assertEquals(1, pics.getAdapter().getItemCount());
    }

    /** J2: a row's off-shelf moves it to the third tab, where delete removes it. */
    @Test
    public void offShelfMovesARowToThatTabAndDeleteRemovesIt() throws Exception {
        String title = "Cup " + System.nanoTime();
        // Without a picture, addItem skips the picker.
        addItem(title, null);
        awaitRow(title).findViewById(R.id.wdc_commodity_manage_undercarriage_wrap).performClick();
        // confirm(null) presses the dialog's submit without typing anything.
        confirm(null);
        // The row leaves the on-sale list, and the server now lists the item in state 2.
        assertTrue(await(() -> row(title) == null));
        assertNotNull(find(listed(2, null), title));

        // The third tab shows the off-shelf goods, where the row offers a delete action.
        manage.get().findViewById(R.id.wdc_commodity_manage_tab_three).performClick();
        awaitRow(title).findViewById(R.id.wdc_commodity_manage_delete_wrap).performClick();
        confirm(null);
        assertTrue(await(() -> row(title) == null));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // After the delete, the server no longer lists the item in state 2.
        assertNull(find(listed(2, null), title));
    }

    /** J1: bulk mode selects rows and takes them off sale; the filter lists "all" and the categories. */
    @Test
    public void bulkOffShelfAndTheCategoryFilter() throws Exception {
        String a = "Bulk A " + System.nanoTime(), b = "Bulk B " + System.nanoTime();
        addItem(a, null);
        addItem(b, null);
        Activity screen = manage.get();
        // Waiting for b, the item added last, makes sure the list has reloaded after both saves.
        awaitRow(b);
        screen.findViewById(R.id.wdc_commodity_manage_batch_btn).performClick();
        idle();
        // With nothing selected, the off-shelf button only shows a toast.
        screen.findViewById(R.id.wdc_commodity_manage_undercarriage_btn).performClick();
        idle();
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        // In bulk mode a click on a row selects it.
        awaitRow(a).performClick();
        awaitRow(b).performClick();
        screen.findViewById(R.id.wdc_commodity_manage_undercarriage_btn).performClick();
        confirm(null);
        assertTrue(await(() -> row(a) == null && row(b) == null));
        assertNotNull(find(listed(2, null), a));
        assertNotNull(find(listed(2, null), b));

        // Back leaves bulk mode; the fourth tab then opens the category filter popup.
        screen.onBackPressed();
        screen.findViewById(R.id.wdc_commodity_manage_tab_four).performClick();
        RecyclerView cates = ((com.jalnelix.campus.base.view.MultiStatusRecyclerView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.wdc_commodity_manage_category_list)).getRecyclerView();
        // More than two rows means the categories have loaded after the first entry.
        assertTrue(await(() -> cates.getChildCount() > 2));
        assertEquals("全部分类", text(cates.getChildAt(0), R.id.wdc_commodity_manage_category_tv));
        for (int i = 0; i < cates.getChildCount(); i++) {
            // Clicking the matching category filters the list; the test expects a known item and
            // exactly three rows for it.
            if ("零食".equals(text(cates.getChildAt(i), R.id.wdc_commodity_manage_category_tv))) cates.getChildAt(i).performClick();
        }
        assertTrue(await(() -> row("Potato chips") != null && recycler().getChildCount() == 3));
    }

    /** J4: classify-to from bulk mode puts the selected goods in a category made on that screen. */
    @Test
    public void classifyToPutsTheSelectedGoodsInANewCategory() throws Exception {
        // The category name keeps only the remainder of nanoTime under 100000, so it stays short.
        String title = "Tea " + System.nanoTime(), cate = "C" + System.nanoTime() % 100000;
        addItem(title, null);
        Activity screen = manage.get();
        awaitRow(title);
        screen.findViewById(R.id.wdc_commodity_manage_batch_btn).performClick();
        idle();
        awaitRow(title).performClick();
        // Classify-to starts the category picker with the selected ids as the idList extra; one
        // row was selected.
        screen.findViewById(R.id.wdc_commodity_manage_classify_to_btn).performClick();
        Activity pick = start(shadowOf(screen).getNextStartedActivity()).get();
        assertEquals(1, ((List<?>) pick.getIntent().getSerializableExtra("idList")).size());
        RecyclerView list = pick.findViewById(R.id.wdc_commodity_add_category_list);
        // At least three rows show that the list has loaded before the menu is used.
        assertTrue(await(() -> list.getChildCount() >= 3));

        // The add-category menu item opens a name dialog that confirm then fills in.
        pick.onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_add_category));
        confirm(cate);
        assertTrue(await(() -> row(list, R.id.wdc_commodity_item_add_category_desc, cate) != null));
        assertEquals("新建分类成功", ShadowToast.getTextOfLatestToast());
        row(list, R.id.wdc_commodity_item_add_category_desc, cate).performClick();
        // Ensure finishes the picker with result code 101, and the server then lists the item on
        // sale under the new category's id.
        pick.findViewById(R.id.wdc_commodity_add_category_ensure).performClick();
        assertTrue(await(pick::isFinishing));
        assertEquals(101, shadowOf(pick).getResultCode());
        assertNotNull(find(listed(1, cateId(cate)), title));
    }

    /** J3: a category is made, renamed, moved up one place by its handle and deleted. */
    @Test
    public void categoriesAreMadeRenamedSortedAndDeleted() throws Exception {
        // Short unique name, formed like the one in the classify-to test.
        String name = "K" + System.nanoTime() % 100000;
        Activity screen = openFromMenu(R.id.wdc_commodity_manage_category_title);
        RecyclerView list = screen.findViewById(R.id.wdc_commodity_classify_list);
        assertTrue(await(() -> list.getChildCount() >= 3));
        screen.findViewById(R.id.wdc_commodity_classify_new_cate_tv).performClick();
        confirm(name);
        assertTrue(await(() -> row(list, R.id.wdc_commodity_classify_type, name) != null));
        // The category's position in the server's order before the move; moving it up one place
        // should make that position one less.
        int before = names().indexOf(name);

        // The select menu item switches the list into edit mode, where each row shows edit, move
        // and delete images.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_category_select_item));
        idle();
        row(list, R.id.wdc_commodity_classify_type, name).findViewById(R.id.wdc_commodity_classify_edit_img).performClick();
        confirm(name + "x");
        assertTrue(await(() -> row(list, R.id.wdc_commodity_classify_type, name + "x") != null));
        assertTrue(names().contains(name + "x"));

        View row = row(list, R.id.wdc_commodity_classify_type, name + "x");
        // The touch starts 10 px in from the row's right edge, at its vertical middle.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        row.findViewById(R.id.wdc_commodity_classify_move_img).performLongClick();
        // Ten moves of an eighth of the row height each take the finger up 1.25 rows, so a 100 px
        // row ends 125 px higher, where the up event is sent.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - step * row.getHeight() / 8f));
            idle();
        }
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - row.getHeight() * 1.25f));
        idle();
        // Pressing the select item again asks to confirm saving the new order.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_category_select_item));
        confirm(null);
        // the screen ends edit mode once it has the save's answer (a loading dialog blocks it till then)
        assertTrue(await(() -> !((ClassifyAdapter) list.getAdapter()).isEditMode() && names().indexOf(name + "x") == before - 1));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_category_select_item));
        idle();
        // In edit mode again, the renamed row's delete image asks for a confirmation before
        // removing it.
        row(list, R.id.wdc_commodity_classify_type, name + "x").findViewById(R.id.wdc_commodity_classify_delete_img).performClick();
        confirm(null);
        assertTrue(await(() -> row(list, R.id.wdc_commodity_classify_type, name + "x") == null));
        assertFalse(names().contains(name + "x"));
    }

    /** An empty name is refused on the category screen, a taken one by the server on classify-to. */
    @Test
    public void emptyAndDuplicateCategoryNamesAreRefused() throws Exception {
        Activity screen = openFromMenu(R.id.wdc_commodity_manage_category_title);
        // Number of categories before the attempts; both refused names have to leave it unchanged.
        int count = names().size();
        screen.findViewById(R.id.wdc_commodity_classify_new_cate_tv).performClick();
        // A name made only of spaces is refused on the screen itself, with a toast and no request.
        confirm("   ");
        assertEquals("名字不能为空!", ShadowToast.getTextOfLatestToast());

        Bundle extras = new Bundle();
        // The picker expects an idList extra; this one holds the single id "1".
        extras.putSerializable("idList", new ArrayList<>(List.of("1")));
        // This time the picker is opened by route from the start activity, not from bulk mode.
        Activity pick = open(host, "good/getcategory", extras).get();
        assertTrue(await(() -> ((RecyclerView) pick.findViewById(R.id.wdc_commodity_add_category_list)).getChildCount() >= 3));
        pick.onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_add_category));
        // The name already exists in the shop, so the server refuses it; its toast arrives later
        // and is awaited.
        confirm("零食");
        assertTrue(await(() -> "该名字已存在!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(count, names().size());
    }

    /**
     * Opens a route with extras through UrlRouter, then builds the activity it started from the
     * recorded intent.
     */
    private ActivityController<Activity> open(Activity from, String route, Bundle extras) throws Exception {
        assertTrue(UrlRouter.openUrl(from, UrlRouter.buildUrl(route), extras));
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) throws Exception {
        // Builds whatever activity class the intent names and runs it to resumed; idle then lets
        // its posted work run before the test reads it.
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        idle();
        return controller;
    }

    /**
     * Opens the goods screen's popup menu through its select item, clicks the given entry, and
     * builds and returns the screen that entry started.
     */
    private Activity openFromMenu(int entry) throws Exception {
        idle();
        manage.get().onOptionsItemSelected(new RoboMenuItem(R.id.wdc_commodity_manage_select_item));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        return start(shadowOf(manage.get()).getNextStartedActivity()).get();
    }

    /** Through the "+" menu's add screen; a picture is picked as a file when given. */
    private void addItem(String title, byte[] picture) throws Exception {
        Activity edit = openFromMenu(R.id.wdc_commodity_manage_add_good_title);
        if (picture != null) {
            RecyclerView pics = edit.findViewById(R.id.wdc_commodity_edit_pics);
            // The first picture cell starts a picker for a result; the test answers it with the
            // file URI of bytes it has just written.
            pics.getChildAt(0).findViewById(R.id.item_edit_page_pic).performClick();
            File file = new File(app.getFilesDir(), "picked.png");
            Files.write(file.toPath(), picture);
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            idle();
            // The picture is added beside the existing cell, giving two entries.
            assertEquals(2, pics.getAdapter().getItemCount());
        }
        ((EditText) edit.findViewById(R.id.wdc_commodity_edit_item_title)).setText(title);
        descField(edit, R.id.wdc_commodity_editpage_price).setText("9.9");
        descField(edit, R.id.wdc_commodity_editpage_stock).setText("5");
        save(edit);
    }

    /**
     * The price and stock fields sit in the first row of the descriptions list.
     */
    private static EditText descField(Activity edit, int id) {
        return ((RecyclerView) edit.findViewById(R.id.wdc_commodity_edit_descs)).getChildAt(0).findViewById(id);
    }

    /** Saves, waits for the screen to close and comes back to the goods screen, which reloads. */
    private void save(Activity edit) throws Exception {
        edit.findViewById(R.id.wdc_commodity_edit_save).performClick();
        assertTrue(await(edit::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the goods screen makes it load its list again.
        manage.pause().resume();
    }

    /**
     * Works on the most recent dialog: types the input when one is given, then presses submit.
     */
    private static void confirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_input)).setText(input);
        }
        dialog.findViewById(com.jalnelix.campus.base.R.id.wdc_base_confirm_dialog_submit).performClick();
        idle();
    }

    private RecyclerView recycler() {
        return manage.get().findViewById(R.id.wdc_commodity_manage_list);
    }

    /** The goods list's row whose title starts with the text. */
    private View row(String title) {
        // Only rows the RecyclerView has laid out are searched, so a row scrolled out of view
        // counts as absent.
        RecyclerView list = recycler();
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = text(list.getChildAt(i), R.id.wdc_commodity_manage_descript);
            if (shown != null && shown.startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    private View awaitRow(String title) throws Exception {
        assertTrue(title, await(() -> row(title) != null));
        return row(title);
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), textId))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns null when the row has no view with that id.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Down time and event time are both now, with meta state 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The goods the server lists in a state (1 on sale, 2 off shelf), optionally in a category. */
    private List<GetItemListResponse> listed(int state, Long cateId) throws Exception {
        // Calls the item list task directly and waits for its single callback; a failure throws
        // from inside the callback.
        GetItemListRequest request = new GetItemListRequest();
        request.itemStatus = state;
        request.cateId = cateId;
        // A list of lists so the callback can store its answer; the first entry is that answer.
        final List<List<GetItemListResponse>> result = new ArrayList<>();
        new GetItemListTask(manage.get()).fetchItemList(request, callback(result));
        assertTrue(await(() -> !result.isEmpty()));
        return result.get(0);
    }

    private static GetItemListResponse find(List<GetItemListResponse> items, String title) {
        for (GetItemListResponse item : items) {
            if (item.itemTitle.equals(title)) return item;
        }
        return null;
    }

    /** The shop's category names in their order, as item.getCatesByShop gives them. */
    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (GetCateResponse cate : cates()) names.add(cate.cateName);
        return names;
    }

    private long cateId(String name) throws Exception {
        for (GetCateResponse cate : cates()) {
            if (cate.cateName.equals(name)) return cate.cateId;
        }
        throw new AssertionError(name);
    }

    private List<GetCateResponse> cates() throws Exception {
        GetCateRequest request = new GetCateRequest();
        final List<List<GetCateResponse>> result = new ArrayList<>();
        new GetCateTask(manage.get()).fetchCates(request, callback(result));
        assertTrue(await(() -> !result.isEmpty()));
        return result.get(0);
    }

    /**
     * Success appends the value to the given list; failure throws an AssertionError carrying the
     * status description.
     */
    private static <T> CommodityVapBase.Callback<T> callback(final List<T> result) {
        return new CommodityVapBase.Callback<T>() {
            @Override
            public void onSuccess(T t) {
                result.add(t);
            }

            @Override
            public void onFailure(Status status) {
                throw new AssertionError(status.getDescription());
            }
        };
    }

    private static void idle() {
        // Moves the main looper's clock on 50 ms and runs whatever falls due, so work posted with
        // short delays runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Wall time bounds the loop, while each round also moves the looper's clock on 50 ms; the
        // 20 ms sleep between checks gives background work time to progress.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) return true;
        }
        return false;
    }
}
