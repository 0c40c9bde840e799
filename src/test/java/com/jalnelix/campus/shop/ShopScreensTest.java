/*
 * Robolectric tests of the shop screens against StandIn: the qualification screen and its address
 * form, shop creation with its logo and name checks, and the settings screen with its editors,
 * payment switches, logo, QR code, copy and share. Each test picks an account by phone number,
 * whose server data decides which screen the splash's gate opens. Screen builds each started
 * activity from the intent its opener sent, and answer hands its result back; tests click, build,
 * act, await finishing, then answer. The splash and home fields are set by the helpers and read
 * later, by answers to the splash, openSettings and shopInfo.
 */
package com.jalnelix.campus.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.SplashActivity;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.campus.shop.activity.CreateShopActivity;
import com.jalnelix.campus.shop.activity.ShopManagementActivity;
import com.jalnelix.campus.shop.activity.ShopVerifyActivity;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.request.CreateShopRequest;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.login.LoginManager;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.koudai.compat.BaseApplication;
import com.qualator.network.vap.core.VapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The shop screens from the app's start (AppStart) against the stand-in: the splash's gates lead
 * a new account to the qualification gate or to shop creation; the settings screen opens from the
 * home screen's shop shortcut. Each screen a screen opens is started from the intent it sent and
 * answers it with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    /**
     * Set by verify and create; the create screen's result is later answered to this splash, which
     * then opens home.
     */
    private ActivityController<SplashActivity> splash;
    /**
     * Its shadow records started intents, and its preferences and string resources are read by the
     * checks.
     */
    private BaseApplication app;
    /**
     * Set by settings or by a test that opens home itself; openSettings clicks its shortcut and
     * shopInfo ties its callback to it.
     */
    private Activity home;

    @Before
    public void setUp() {
        app = AppStart.app();
    }

    /** A new account from the start: signed in, the splash's gate opens the qualification screen. */
    private Screen<ShopVerifyActivity> verify(String phone) throws Exception {
        // The splash is launched first and signed in from, so the qualification screen is the
        // splash's next start.
        splash = AppStart.launch();
        AppStart.signIn(splash, phone);
        Screen<ShopVerifyActivity> verify = new Screen<>(splash.get());
        // The gate is checked by its intent data, so a different gate fails here rather than
        // later.
        assertEquals("wdc://wdcampus/shop/verify", verify.intent.getDataString());
        shadowOf(app).clearNextStartedActivities(); // the splash's permission request
        return verify;
    }

    /** A verified account without a shop from the start: the splash's gate opens shop creation. */
    private Screen<CreateShopActivity> create(String phone) throws Exception {
        splash = AppStart.launchSignedIn(phone);
        Screen<CreateShopActivity> create = new Screen<>(splash.get());
        // 10001 is the request code of shop creation; the same code is checked when the
        // qualification screen leads on to creation.
        assertEquals(10001, create.requestCode);
        return create;
    }

    /**
     * Its shop made as the create screen makes it (the screen itself is tested below), shop setup
     * answers the splash, which opens home; then the settings screen from home's shortcut.
     */
    private ShopManagementActivity settings(String phone, String name) throws Exception {
        Screen<CreateShopActivity> create = create(phone);
        // A one-element array lets the callback write the result: null while no reply, true or
        // false after it. The wait below ends only on true, so a failure runs out the ten seconds
        // and fails the assertion.
        final Boolean[] created = {null};
        CreateShopRequest request = new CreateShopRequest();
        request.shopName = name;
        request.shopLogo = "https://localhost/logo.jpg";
        // The shop is made by calling ShopApi directly, with the fields the create screen sends,
        // instead of driving that screen.
        VapManager.getInstance().getService(ShopApi.class).createShop(request, new SafeApiCallback<Boolean>(create.activity) {
            public void onSuccess(Boolean ok) { created[0] = ok; }
            public void onFailure(Status status, VapException e) { created[0] = false; }
        });
        assertTrue(StandIn.await(() -> Boolean.TRUE.equals(created[0])));
        shadowOf(app).clearNextStartedActivities();
        // The splash gets RESULT_OK for the create intent as if the create screen had finished;
        // the home screen it then starts is taken from the cleared queue.
        shadowOf(splash.get()).receiveResult(create.intent, Activity.RESULT_OK, null);
        home = AppStart.open(AppStart.nextStarted()).get();
        return openSettings();
    }

    private GetShopInfoResponse shopInfo() throws Exception {
        // Filled by the success callback; stays null on failure.
        final GetShopInfoResponse[] shop = {null};
        // Set by both callbacks, so the wait ends on either reply, and a failure returns null.
        final boolean[] done = {false};
        VapManager.getInstance().getService(ShopApi.class).getShopInfo(ShopApi.LOCK, new SafeApiCallback<GetShopInfoResponse>(home) {
            public void onSuccess(GetShopInfoResponse info) { shop[0] = info; done[0] = true; }
            public void onFailure(Status status, VapException e) { done[0] = true; }
        });
        assertTrue(StandIn.await(() -> done[0]));
        return shop[0];
    }

    /** A screen started by `from` (for a result or not), created from that intent. */
    private static class Screen<T extends Activity> {
        final Intent intent;
        /**
         * -1 when the screen was started without asking for a result.
         */
        final int requestCode;
        final T activity;
        final ActivityController<? extends Activity> controller;

        @SuppressWarnings("unchecked")
        Screen(Activity from) throws Exception {
            // A start for a result is taken first, otherwise the plain started intent; either call
            // takes that intent off from's queue, so each start is built once.
            ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            intent = started != null ? started.intent : shadowOf(from).getNextStartedActivity();
            requestCode = started != null ? started.requestCode : -1;
            // The class comes from the intent's component; setup brings the new activity through
            // create, start and resume with that intent, as a real start would.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            // The cast is unchecked: a wrong T shows only where the activity is used as T.
            activity = (T) controller.get();
        }

        /** Hands this screen's result back to the one that started it. */
        void answer(Activity from) {
            // Sends the result code and data the activity set, as recorded by its shadow, to
            // from's onActivityResult with the original request code.
            shadowOf(from).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    private static String toast() {
        // A toast with a custom view has no text of its own, so its text is read from the
        // wdc_base_wording label in that view; null when no toast was shown.
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && ShadowToast.getLatestToast() != null) {
            text = ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(com.jalnelix.campus.base.R.id.wdc_base_wording)).getText().toString();
        }
        return text;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String routeInfo(Activity a, int id) {
        // Settings rows are compound views whose value sits in the child with id info.
        return ((TextView) a.findViewById(id).findViewById(com.jalnelix.campus.base.R.id.info)).getText().toString();
    }

    /** The home screen's shop shortcut. */
    private ShopManagementActivity openSettings() throws Exception {
        // Cleared so the Screen below takes the settings screen this click starts; position 3 of
        // the grid is the shop shortcut.
        shadowOf(app).clearNextStartedActivities();
        ((GridView) home.findViewById(R.id.bottom_shortcuts)).performItemClick(null, 3, 3);
        Screen<ShopManagementActivity> settings = new Screen<>(home);
        // The settings count as loaded when either the start price or the shop name value shows;
        // the null check covers a layout without the name row.
        assertTrue(StandIn.await(() -> !text(settings.activity, R.id.start_money).isEmpty()
                || settings.activity.findViewById(R.id.shop_name) != null && !routeInfo(settings.activity, R.id.shop_name).isEmpty()));
        return settings.activity;
    }

    private File picture() throws Exception {
        // A temp file with a .jpg suffix and four fixed bytes, used as the gallery pick and as the
        // camera's photo.
        File file = File.createTempFile("logo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    @Test
    public void passedApplicationOpensTheShopAndGoesOnToShopCreation() throws Exception {
        // This account's application has passed, so the pass view shows.
        Screen<ShopVerifyActivity> verify = verify("13700000010");
        assertTrue(StandIn.await(() -> visible(verify.activity, R.id.pass)));
        verify.activity.findViewById(R.id.open_campus).performClick();
        // The toast is the assertion message, showing what the screen reported if creation never
        // starts.
        assertTrue(toast(), StandIn.await(() -> shadowOf(verify.activity).peekNextStartedActivityForResult() != null));
        Screen<CreateShopActivity> create = new Screen<>(verify.activity);
        assertEquals(10001, create.requestCode);
        assertEquals("wdc://wdcampus/shop/create", create.intent.getDataString());
        // Opening the shop stores shopVerified in the login preferences.
        assertTrue(com.jalnelix.campus.base.util.LoginUtil.getPreference(app).getBoolean("shopVerified", false));
    }

    @Test
    public void applicationStatesShowTheirViewsAndAnApplicationGoesToReview() throws Exception {
        // This account's application was rejected: the fail view shows and the toast gives the
        // reason sent by the server.
        Screen<ShopVerifyActivity> rejected = verify("13700000002");
        assertTrue(StandIn.await(() -> visible(rejected.activity, R.id.fail)));
        assertEquals("证件照片不清晰，请重新提交", toast());

        // Logging out lets the next launch go through the splash's gate as the new account.
        LoginManager.getInstance().logout();
        Screen<ShopVerifyActivity> verify = verify("13700000001");
        assertTrue(StandIn.await(() -> visible(verify.activity, R.id.welcome)));
        verify.activity.findViewById(R.id.commit_verify).performClick();
        Screen<Activity> form = new Screen<>(verify.activity);
        // The address form is started with request code 222.
        assertEquals(222, form.requestCode);
        ((TextView) form.activity.findViewById(R.id.user_city)).setText("杭州");
        ((TextView) form.activity.findViewById(R.id.user_college)).setText("浙江大学");
        ((TextView) form.activity.findViewById(R.id.user_dormitory)).setText("3号楼");
        // Without a room the form does not send and shows the incomplete-address toast.
        form.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertEquals(app.getString(R.string.wdc_shop_address_incomplete), toast());
        ((TextView) form.activity.findViewById(R.id.user_room)).setText("201");
        form.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(form.activity::isFinishing));
        // The form's result goes back to the qualification screen, which is then paused and
        // resumed before the wait for its waiting view.
        form.answer(verify.activity);
        verify.controller.pause().resume();
        assertTrue(StandIn.await(() -> visible(verify.activity, R.id.waiting)));
    }

    @Test
    public void createShopTakesAGalleryLogoChecksTheNameAndStoresTheShopInTheLogin() throws Exception {
        Screen<CreateShopActivity> create = create("13700000004");
        CreateShopActivity screen = create.activity;
        EditText name = (EditText) screen.findViewById(R.id.shop_name);
        name.setText("小卖部");
        screen.findViewById(R.id.open).performClick();
        // With no logo chosen, the logo check comes before the name check, even though a name is
        // set.
        assertEquals("必须选择店铺头像", toast());

        screen.findViewById(R.id.shop_logo).performClick();
        // The logo dialog offers gallery and camera; gallery starts the image picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), gallery.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = picture().toURI().toString();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker answers with code 1004 and the chosen items under extra_result_items; the
        // item's path is the file URI of the temp picture.
        shadowOf(screen).receiveResult(gallery.intent, 1004, new Intent().putExtra("extra_result_items", items));
        // The logo is uploaded; then the name is checked.
        assertTrue(StandIn.await(() -> {
            // Each poll empties the name and clicks again, until the toast is the name message
            // instead of the logo one.
            name.setText("");
            screen.findViewById(R.id.open).performClick();
            return "必须设置店铺名称".equals(toast());
        }));
        // 31 characters: three runs of ten plus one, one over the limit of 30 named in the toast.
        name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        screen.findViewById(R.id.open).performClick();
        assertEquals("店铺名称不能大于30字", toast());

        name.setText("小卖部");
        screen.findViewById(R.id.open).performClick();
        // A valid name finishes the screen with RESULT_OK and writes the shop name and isShop into
        // the stored login response.
        assertTrue(StandIn.await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("小卖部", LoginManager.getInstance().getLoginResponse().info.shopName);
        assertEquals("true", LoginManager.getInstance().getLoginResponse().infoMap.get("isShop"));
        shadowOf(app).clearNextStartedActivities();
        create.answer(splash.get()); // the splash opens home
        Intent opened = AppStart.nextStarted();
        // The splash starts home with newCreate=true in its data.
        assertEquals("wdc://wdcampus/home?newCreate=true", opened.getDataString());
        home = AppStart.open(opened).get();
        // The settings screen opened from the new home shows the name just given.
        assertEquals("小卖部", routeInfo(openSettings(), R.id.shop_name));
    }

    @Test
    public void createShopAsksForTheRealNameCheckFirst() throws Exception {
        create("13700000003");
        // For this account a ConfirmDialog asks for the real-name check, and realIdentityVerified
        // stays false.
        assertTrue(StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.jalnelix.campus.base.dialog.ConfirmDialog);
        assertTrue(!com.jalnelix.campus.base.util.LoginUtil.getPreference(app).getBoolean("realIdentityVerified", false));
    }

    @Test
    public void priceEditorsSaveAndTheSettingsScreenShowsThemAgain() throws Exception {
        ShopManagementActivity settings = settings("13700000005", "价格小店");

        settings.findViewById(R.id.start_money_wrap).performClick();
        Screen<Activity> start = new Screen<>(settings);
        // 10007 is the start price editor's request code; the three price editors share one layout
        // of a price field and a finish button.
        assertEquals(10007, start.requestCode);
        EditText price = (EditText) start.activity.findViewById(R.id.wdc_shop_price_edit);
        price.setText("10000");
        start.activity.findViewById(R.id.wdc_shop_finish).performClick();
        // 10000 is refused with the start price error toast and the screen stays open; 15 is then
        // accepted.
        assertEquals(app.getString(R.string.wdc_shop_start_price_error), toast());
        price.setText("15");
        start.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(start.activity::isFinishing));
        start.answer(settings);
        // The answer updates the settings row at once, shown with the ￥ sign and no decimals
        // added.
        assertEquals("￥15", text(settings, R.id.start_money));

        settings.findViewById(R.id.deliver_money_wrap).performClick();
        Screen<Activity> deliver = new Screen<>(settings);
        price = (EditText) deliver.activity.findViewById(R.id.wdc_shop_price_edit);
        price.setText("20.5");
        deliver.activity.findViewById(R.id.wdc_shop_finish).performClick();
        // 20.5 is refused for delivery while 2.5 is accepted; that value is checked only after the
        // settings are reloaded.
        assertEquals(app.getString(R.string.wdc_shop_deliver_price_error), toast());
        price.setText("2.5");
        deliver.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(deliver.activity::isFinishing));
        deliver.answer(settings);

        settings.findViewById(R.id.mail_money_wrap).performClick();
        Screen<Activity> mail = new Screen<>(settings);
        price = (EditText) mail.activity.findViewById(R.id.wdc_shop_price_edit);
        price.setText(".");
        mail.activity.findViewById(R.id.wdc_shop_finish).performClick();
        // A lone "." is refused for the mail price.
        assertEquals(app.getString(R.string.wdc_shop_mail_price_error), toast());
        price.setText("30");
        mail.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(mail.activity::isFinishing));
        mail.answer(settings);
        assertEquals("￥30", text(settings, R.id.mail_money));

        ShopManagementActivity again = openSettings();
        // A fresh settings screen loads from the server, so the saved values come back from there.
        assertTrue(StandIn.await(() -> "￥2.5".equals(text(again, R.id.deliver_money))));
        assertEquals("￥15", text(again, R.id.start_money));
        assertEquals("￥30", text(again, R.id.mail_money));

        again.findViewById(R.id.mail_money_wrap).performClick();
        Screen<Activity> remove = new Screen<>(again);
        // The delete button removes the mail price; the row is empty both at once and after a
        // reload.
        remove.activity.findViewById(R.id.wdc_shop_delete).performClick();
        assertTrue(StandIn.await(remove.activity::isFinishing));
        remove.answer(again);
        assertEquals("", text(again, R.id.mail_money));
        ShopManagementActivity third = openSettings();
        assertTrue(StandIn.await(() -> "￥15".equals(text(third, R.id.start_money))));
        assertEquals("", text(third, R.id.mail_money));
    }

    @Test
    public void paymentSwitchesFollowTheVerificationRule() throws Exception {
        // For this account, switching on direct settlement opens a dialog with the
        // no-card-verification tip.
        ShopManagementActivity settings = settings("13700000006", "未认证证件");
        settings.findViewById(R.id.shop_direct).performClick();
        Screen<Activity> direct = new Screen<>(settings);
        // 10005 is the direct settlement screen's request code.
        assertEquals(10005, direct.requestCode);
        direct.activity.findViewById(R.id.direct_account).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wdc_shop_tip_no_card_verify),
                ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());

        settings.findViewById(R.id.shop_delivery).performClick();
        Screen<Activity> arrive = new Screen<>(settings);
        // Switching on cash on arrival is saved at once and confirmed with a toast.
        arrive.activity.findViewById(R.id.shop_arrive_pay_switch).performClick();
        assertTrue(StandIn.await(() -> app.getString(R.string.wdc_shop_tip_arrive_pay_success).equals(toast())));
        arrive.controller.pause().stop().restart().start().resume(); // to the background and back
        // The screen is left by back press after its trip through the background, and its result
        // still updates the settings row.
        arrive.activity.onBackPressed();
        arrive.answer(settings);
        assertEquals(app.getString(R.string.wdc_shop_open_yes), routeInfo(settings, R.id.shop_delivery));
        ShopManagementActivity again = openSettings();
        assertTrue(StandIn.await(() -> app.getString(R.string.wdc_shop_open_yes).equals(routeInfo(again, R.id.shop_delivery))));
    }

    @Test
    public void directSettlementAndDefaultPayAreSavedWhenVerified() throws Exception {
        ShopManagementActivity settings = settings("13700000009", "直接到账小店");
        settings.findViewById(R.id.shop_direct).performClick();
        Screen<Activity> direct = new Screen<>(settings);
        direct.activity.findViewById(R.id.direct_account).performClick();
        // For this account the default pay row shows once direct settlement is on.
        assertTrue(StandIn.await(() -> visible(direct.activity, R.id.default_pay_wrap)));
        direct.activity.findViewById(R.id.default_pay).performClick();
        // Default pay is saved with its own success toast.
        assertTrue(StandIn.await(() -> app.getString(R.string.wdc_shop_tip_default_pay_success).equals(toast())));
        direct.controller.pause().stop().restart().start().resume();
        direct.activity.onBackPressed();
        direct.answer(settings);
        // Direct settlement reads as open both from the answer and after a reload.
        assertEquals(app.getString(R.string.wdc_shop_open_yes), routeInfo(settings, R.id.shop_direct));
        ShopManagementActivity again = openSettings();
        assertTrue(StandIn.await(() -> app.getString(R.string.wdc_shop_open_yes).equals(routeInfo(again, R.id.shop_direct))));
    }

    @Test
    public void noticeNameAndAddressEditorsWithCityAndSchoolPickers() throws Exception {
        // Set before the screens start; its third field is the city name the city picker must show
        // as located.
        System.setProperty("campus.location", "30.27,120.15,杭州市");
        ShopManagementActivity settings = settings("13700000007", "旧名字");

        settings.findViewById(R.id.shop_notice).performClick();
        Screen<Activity> notice = new Screen<>(settings);
        // 10000 is the notice editor's request code.
        assertEquals(10000, notice.requestCode);
        ((EditText) notice.activity.findViewById(R.id.wdc_shop_text_edit)).setText("营业到 22:00");
        notice.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(notice.activity::isFinishing));
        notice.answer(settings);
        assertEquals("营业到 22:00", text(settings, R.id.shop_notice_content));

        settings.findViewById(R.id.shop_name).performClick();
        Screen<Activity> name = new Screen<>(settings);
        // The name editor opens with the current shop name filled in.
        assertEquals("旧名字", ((EditText) name.activity.findViewById(R.id.wdc_shop_text_edit)).getText().toString());
        ((EditText) name.activity.findViewById(R.id.wdc_shop_text_edit)).setText("新 名字");
        name.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(name.activity::isFinishing));
        name.answer(settings);

        settings.findViewById(R.id.shop_address).performClick();
        Screen<Activity> address = new Screen<>(settings);
        address.activity.findViewById(R.id.user_city).performClick();
        // The city picker is a screen started by the address form, built and answered like the
        // others.
        Screen<Activity> cities = new Screen<>(address.activity);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                cities.activity.findViewById(com.jalnelix.campus.base.R.id.rv_recyclerview);
        // Before any click, the list must hold more than two entries with its first row bound, and
        // the located city must be shown.
        assertTrue(StandIn.await(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(0) != null
                && "杭州市".equals(text(cities.activity, R.id.location_tip))));
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Clicking the located city finishes the picker at once with userCity "杭州", the located
        // name without its last character "市".
        cities.activity.findViewById(R.id.location).performClick();
        assertTrue(cities.activity.isFinishing());
        assertEquals("杭州", shadowOf(cities.activity).getResultIntent().getStringExtra("userCity"));
        cities.answer(address.activity);
        assertEquals("杭州", text(address.activity, R.id.user_city));

        address.activity.findViewById(R.id.user_college).performClick();
        Dialog schools = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView schoolList = (android.support.v7.widget.RecyclerView)
                schools.findViewById(com.jalnelix.campus.base.R.id.rv_recyclerview);
        // The school picker is a dialog whose list loads three schools from the server.
        assertTrue(StandIn.await(() -> schoolList.getAdapter().getItemCount() == 3));
        schoolList.measure(0, 0);
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is given a size
        // first, as the city list was.
        schoolList.layout(0, 0, 480, 2000);
        schoolList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the first school and confirming fills the college field.
        schools.findViewById(R.id.confirm).performClick();
        assertEquals("浙江大学", text(address.activity, R.id.user_college));
        ((TextView) address.activity.findViewById(R.id.user_dormitory)).setText("5号楼");
        ((TextView) address.activity.findViewById(R.id.user_room)).setText("302");
        address.activity.findViewById(R.id.wdc_shop_finish).performClick();
        assertTrue(StandIn.await(address.activity::isFinishing));
        address.answer(settings);
        // The address row shows the edited label rather than the address itself.
        assertEquals(app.getString(R.string.wdc_shop_edit_yes), routeInfo(settings, R.id.shop_address));

        ShopManagementActivity again = openSettings();
        // A reload brings back the renamed shop, the notice and the address label from the server.
        assertTrue(StandIn.await(() -> "新 名字".equals(routeInfo(again, R.id.shop_name))));
        assertEquals("营业到 22:00", text(again, R.id.shop_notice_content));
        assertEquals(app.getString(R.string.wdc_shop_edit_yes), routeInfo(again, R.id.shop_address));
    }

    @Test
    public void logoFromTheCameraQrCodeCopyAndShare() throws Exception {
        ShopManagementActivity settings = settings("13700000008", "二维码小店");
        settings.findViewById(R.id.shop_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names its output file by a Uri; the test creates that file and copies
        // the picture into it, as a camera would.
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        java.nio.file.Files.copy(picture().toPath(), photo.toPath());
        // The screen is answered with RESULT_OK and no data; the photo exists only at the output
        // path.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(StandIn.await(() -> {
            GetShopInfoResponse shop = shopInfo();
            // The upload counts as done when the shop's logo address, read through ShopApi,
            // contains /img/.
            return shop != null && shop.shopLogo.contains("/img/");
        }));
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(shopInfo().shopLogo).openConnection();
        assertEquals(200, image.getResponseCode());
        // The image is served with 200 and read to its end, for the reason given at
        // StandIn.setConfig.
        image.getInputStream().readAllBytes();

        settings.findViewById(R.id.shop_qrcode).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof com.jalnelix.campus.shop.dialog.QrCodeDialog);
        // The QR code dialog carries the shop's name.
        assertEquals("二维码小店", ((TextView) qr.findViewById(R.id.shop_name)).getText().toString());

        settings.findViewById(R.id.shop_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the shop name, a space and the shop link on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("二维码小店 https://localhost"));

        settings.findViewById(R.id.shop_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof com.jalnelix.campus.base.dialog.ShareDialog);
        // channels 4, 5, 2, 3, 7: the last is the system share sheet
        ((android.view.ViewGroup) share.getWindow().getDecorView().findViewWithTag("share_channels")).getChildAt(4).performClick();
        // Every started intent is drained and the last chooser kept, since other starts may come
        // before it.
        Intent chooser = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            chooser = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : chooser;
        }
        // The chooser wraps the shared intent, whose text begins with the shop link.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://localhost"));
    }
}
