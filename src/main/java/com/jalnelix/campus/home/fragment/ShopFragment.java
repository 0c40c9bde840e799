/*
 * Runs the shop home tab: it shows the shop's header (name, logo, level, open/closed switch,
 * today's figures), headlines, two order counters, quick-entry links and a grid of shortcuts. Each
 * onResume sends a fresh home-info request, and the response is written into the views. The
 * loading, content and error states are only switched on the first load or when the host
 * MainTabsActivity reports its tabs as loaded. Switch changes by the user go straight to the
 * server. A failed change is undone by setting the switch again, and statusRevertPending keeps
 * that undo from being sent back. A real-name identity check also runs on each load until it has
 * once passed.
 */
package com.jalnelix.campus.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.config.WDCampusConfig;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.base.vap.model.NameVerifyApi;
import com.jalnelix.campus.base.vap.model.VerifyStatusResponse;
import com.jalnelix.campus.base.view.ShopLevelView;
import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.adapter.ShortCutAdapter;
import com.jalnelix.campus.home.activity.MainTabsActivity;
import com.jalnelix.campus.home.model.ShortCutBean;
import com.jalnelix.campus.home.utils.HomeShortcutsConfig;
import com.jalnelix.campus.home.utils.NotificationUtils;
import com.jalnelix.campus.home.view.NewShopDialog;
import com.jalnelix.campus.home.view.ImageViewWithSuperscript;
import com.jalnelix.campus.home.view.ShopHeadlineView;
import com.jalnelix.campus.home.view.UnmovableGridView;
import com.jalnelix.campus.home.vap.ShopHomeApi;
import com.jalnelix.campus.home.vap.model.GetShopHomeInfoResponse;
import com.jalnelix.campus.home.vap.model.HeadlineBean;
import com.jalnelix.campus.home.vap.model.SetShopStatusReq;
import com.jalnelix.login.LoginManager;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends WDCampusMutiStatusBaseFragment implements View.OnClickListener {

    /**
     * Stays true until the first successful home-info load has shown content; while it is true,
     * load results also drive the loading, content and error views.
     */
    private boolean firstLoad = true;
    // Set when the switch is reverted after a failed update, so the revert sends no new request.
    private boolean statusRevertPending = false;

    private Context context;
    /**
     * Created in onViewCreated and used for the delayed switch reverts; onDetach clears its queue.
     */
    private Handler handler;
    /**
     * Built lazily on the first failed identity check and reused for every later one.
     */
    private ConfirmDialog identityDialog;

    private UnmovableGridView shortcutsGrid;
    /**
     * Kept on the fragment rather than the view, so a recreated view reuses the same list and the
     * configured shortcuts are appended only once.
     */
    private List<ShortCutBean> shortcuts;
    private List<HeadlineBean> headlines;
    private ShortCutAdapter shortcutAdapter;

    private TextView shopNameView;
    private WdImageView shopLogoView;
    private ShopLevelView shopLevelView;
    private Switch shopStatusSwitch;
    private TextView shopStatusOnView;
    private TextView shopStatusOffView;
    private TextView businessTodayView;
    private TextView orderTodayView;
    private TextView visitorTodayView;
    private ShopHeadlineView headlineView;

    private View deliveryOrderView;
    private ImageViewWithSuperscript deliveryOrderNumView;
    private View paidOrderView;
    private ImageViewWithSuperscript paidOrderNumView;
    private View comStockView;
    private View sellSnacksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            ((WDCampusBaseActivity) getActivity()).initToolbar();
        }
        // context must be set before initShortcuts, which reads the shortcut config and builds the
        // adapter with it.
        context = getActivity();
        handler = new Handler();
        initShopHeader(view);
        headlineView = (ShopHeadlineView) view.findViewById(R.id.headline_area);
        headlines = new ArrayList<>();
        initQuickEntries(view);
        initShortcuts(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportSellerId();
        loadShopInfo();
        // Runs after the request has been sent, but the callback arrives asynchronously, so the
        // loading view is still shown before the result replaces it.
        if (firstLoad || ((MainTabsActivity) getActivity()).isTabsLoaded()) {
            showLoading();
        }
    }

    private void initShopHeader(View view) {
        shopNameView = (TextView) view.findViewById(R.id.shop_name);
        shopNameView.setOnClickListener(this);
        shopLogoView = (WdImageView) view.findViewById(R.id.shop_logo);
        shopLogoView.setOnClickListener(this);
        shopLevelView = (ShopLevelView) view.findViewById(R.id.shop_level);
        shopStatusSwitch = (Switch) view.findViewById(R.id.shop_status_switch);
        shopStatusOnView = (TextView) view.findViewById(R.id.shop_status_on);
        shopStatusOffView = (TextView) view.findViewById(R.id.shop_status_off);
        shopStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UtTracker.trackClick("ShopSwitch_Click");
                // A checked switch means status 1, which is "off", so the listener passes
                // !isChecked as the "on" flag. On the revert path only the label colours follow
                // the restored state.
                if (statusRevertPending) {
                    statusRevertPending = false;
                    updateStatusColors(!isChecked);
                } else {
                    // A user toggle: the new state is sent to the server, and the colours change
                    // first, before the reply.
                    setShopStatus(!isChecked);
                }
            }
        });
        businessTodayView = (TextView) view.findViewById(R.id.business_today_num);
        orderTodayView = (TextView) view.findViewById(R.id.order_today_num);
        visitorTodayView = (TextView) view.findViewById(R.id.visitor_today_num);
    }

    private void initQuickEntries(View view) {
        deliveryOrderView = view.findViewById(R.id.delivery_order);
        deliveryOrderNumView = (ImageViewWithSuperscript) view.findViewById(R.id.delivery_order_num);
        deliveryOrderView.setOnClickListener(this);
        paidOrderView = view.findViewById(R.id.paid_order);
        paidOrderNumView = (ImageViewWithSuperscript) view.findViewById(R.id.paid_order_num);
        paidOrderView.setOnClickListener(this);
        comStockView = view.findViewById(R.id.com_stock);
        comStockView.setOnClickListener(this);
        sellSnacksView = view.findViewById(R.id.sell_snacks);
        sellSnacksView.setOnClickListener(this);
    }

    private void initShortcuts(View view) {
        shortcutsGrid = (UnmovableGridView) view.findViewById(R.id.bottom_shortcuts);
        // With an empty or null config only the defaults are used. Configured entries always come
        // after the defaults, so grid positions match list indices.
        if (shortcuts == null) {
            shortcuts = buildDefaultShortcuts();
            HomeShortcutsConfig config = NotificationUtils.getShortcutsConfig(context);
            if (config != null && (config.shortcutList != null) && (config.shortcutList.size() != 0)) {
                shortcuts.addAll(config.shortcutList);
            }
        }
        if (shortcutAdapter == null) {
            shortcutAdapter = new ShortCutAdapter(shortcuts, context);
        }
        // Rebinding on every view creation attaches the surviving adapter to the new grid
        // instance.
        shortcutsGrid.setAdapter(shortcutAdapter);
        shortcutsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the row clicked
                // and the row routed are the same one.
                UrlRouter.open(context, shortcuts.get(position).jumpUrl);
                UtTracker.trackClick(shortcuts.get(position).UTDes);
            }
        });
    }

    /**
     * List order is grid order. Four entries are always present, and the data center entry is a
     * fifth, added only when its config switch is on.
     */
    private List<ShortCutBean> buildDefaultShortcuts() {
        List<ShortCutBean> list = new ArrayList<>();
        list.add(new ShortCutBean(R.drawable.wdc_home_com_management, getString(R.string.wdc_home_com_management),
                UrlRouter.buildUrl("good/home"),"Function_Goods_Click",""));
        list.add(new ShortCutBean(R.drawable.wdc_home_order_management, getString(R.string.wdc_home_order_management),
                UrlRouter.buildUrl("order/list"),"Function_Order_Click",""));
        list.add(new ShortCutBean(R.drawable.wdc_home_income_management, getString(R.string.wdc_home_income_management),
                getResources().getString(R.string.wdc_home_income_management_url),"Function_Income_Click",""));
        list.add(new ShortCutBean(R.drawable.wdc_home_shop_management, getString(R.string.wdc_home_shop_management),
                UrlRouter.buildUrl("shop/home"),"Function_Shop_Click",""));
        if (WDCampusConfig.getDataCenterSwitcher(context)) {
            list.add(new ShortCutBean(R.drawable.wdc_home_data_center, getString(R.string.wdc_home_data_center),
                    getString(R.string.wdc_home_data_center_url),"Function_Data_Click",""));
        }
        return list;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_home_fr_shop;
    }

    @Override
    public void onClick(View v) {
        // Each quick entry opens its target and records a click event. Both order entries ask for
        // orders in the "unship" state, self-supported or cash-on-delivery.
        int id = v.getId();
        if (id == R.id.delivery_order) {
            UrlRouter.openWithParams(context, "orderType", "selfSupport", "orderState", "unship");
            UtTracker.trackClick("Quick_FaHuo_Click");
        } else if (id == R.id.paid_order) {
            UrlRouter.openWithParams(context, "orderType", "cod", "orderState", "unship");
            UtTracker.trackClick("Quick_ShouKuan_Click");
        } else if (id == R.id.com_stock) {
            UrlRouter.open(context, getResources().getString(R.string.wdc_base_commodity_stock_url));
            UtTracker.trackClick("Quick_KuCun_Click");
        } else if (id == R.id.sell_snacks) {
            UrlRouter.open(context, getResources().getString(R.string.wdc_base_sell_snacks_url));
            UtTracker.trackClick("Quick_ShangJia_Click");
        }
    }

    private void setShopStatus(final boolean isOn) {
        // The colours change optimistically. On a rejection or failure they are corrected when the
        // delayed revert fires the listener on the revert path.
        updateStatusColors(isOn);
        SetShopStatusReq req = new SetShopStatusReq();
        // Worked example: the user checks the switch, so isChecked is true and isOn is false.
        // Status 1 is sent and the "off" label turns red.
        req.status = isOn ? 0 : 1;
        ShopHomeApi api = VapManager.getInstance().getService(ShopHomeApi.class);
        api.setShopStatus(req, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean data) {
                // A null result is treated as success; only an explicit false triggers the revert.
                if (data != null && !data) {
                    statusRevertPending = true;
                    Toast.makeText(context, context.getString(R.string.wdc_home_change_status_fail), Toast.LENGTH_SHORT).show();
                    // isOn is the state the user just chose, so setChecked(isOn) restores the
                    // switch to what it showed before the toggle. Through !isChecked the listener
                    // maps that back to the old status. The one-second delay lets the toast appear
                    // before the switch moves back.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shopStatusSwitch.setChecked(isOn);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // A transport or server failure is undone the same way as an explicit false
                // result.
                statusRevertPending = true;
                Toast.makeText(context, context.getString(R.string.wdc_home_change_status_fail), Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shopStatusSwitch.setChecked(isOn);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Exactly one label is red at any time: the one matching the current state. The other is grey.
     */
    private void updateStatusColors(boolean isOn) {
        if (isOn) {
            shopStatusOnView.setTextColor(context.getResources().getColor(R.color.wdc_home_shop_status_red));
            shopStatusOffView.setTextColor(context.getResources().getColor(R.color.wdc_home_shop_head_grey));
        } else {
            shopStatusOffView.setTextColor(context.getResources().getColor(R.color.wdc_home_shop_status_red));
            shopStatusOnView.setTextColor(context.getResources().getColor(R.color.wdc_home_shop_head_grey));
        }
    }

    private void loadShopInfo() {
        // The cached flag is only ever set to true, so after one passed check no further
        // verification requests are sent.
        if (!LoginUtil.getPreference(context).getBoolean("realIdentityVerified", false)) {
            checkIdentityVerify();
        }
        ShopHomeApi service = VapManager.getInstance().getService(ShopHomeApi.class);
        service.getShopHomeInfo(ShopHomeApi.SHOP_HOME_INFO, new SafeApiCallback<GetShopHomeInfoResponse>(this) {
            @Override
            public void onSuccess(GetShopHomeInfoResponse data) {
                if (data != null) {
                    applyShopHomeInfo(data);
                    // Later loads, outside the first load or a tabs reload, refresh the data
                    // silently and do not touch the status views.
                    if (firstLoad || ((MainTabsActivity) getActivity()).isTabsLoaded()) {
                        firstLoad = false;
                        ((MainTabsActivity) getActivity()).setTabsLoaded(false);
                        showContent();
                        // The new-shop dialog only shows when the activity's URL carries
                        // newCreate=true. It is checked on the same loads that switch to content.
                        if ("true".equals(((WDCampusBaseActivity) getActivity()).getUrlParam("newCreate"))) {
                            new NewShopDialog(context).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // Outside the first load or a tabs reload, a failure leaves the previously shown
                // content in place.
                if (firstLoad || ((MainTabsActivity) getActivity()).isTabsLoaded()) {
                    // Status code -100000 selects the network error view; every other code selects
                    // the system error view.
                    if (status.getCode() == -100000) {
                        showNetworkError();
                    } else {
                        showSystemError();
                    }
                }
            }
        });
    }


    /**
     * Runs in parallel with the home-info request; its result does not affect the page state.
     */
    private void checkIdentityVerify() {
        NameVerifyApi service = VapManager.getInstance().getService(NameVerifyApi.class);
        service.getNameVerifyWithDirect(NameVerifyApi.LOCK, new SafeApiCallback<VerifyStatusResponse>(this) {
            @Override
            public void onSuccess(VerifyStatusResponse data) {
                if (data != null) {
                    // Any status other than 1 shows the blocking dialog, using the redirect URL
                    // from the response.
                    if (data.status != 1) {
                        showIdentityDialog(data.redirectUrl);
                    } else {
                        // Caching the pass here is what lets loadShopInfo skip this request on
                        // later resumes.
                        LoginUtil.getPreference(context).putBoolean("realIdentityVerified", true);
                    }
                    Log.e("verifyStatusResponse", data.toString());
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                Log.e("verifyStatusResponse", e.toString());
            }
        });
    }

    /**
     * The counters take the raw counts from the response; the headline view gets its list as
     * received.
     */
    private void applyShopHomeInfo(GetShopHomeInfoResponse response) {
        fillShopInfo(response);
        headlineView.setData(response.headlineList);
        deliveryOrderNumView.setSuperScriptNum(response.waitDeliverCnt);
        paidOrderNumView.setSuperScriptNum(response.arrivePayWaitDeliverCnt);
    }

    private void fillShopInfo(GetShopHomeInfoResponse response) {
        if (response.shopName != null) {
            shopNameView.setText(response.shopName);
        }
        shopLogoView.loadUrl(response.shopLogo);
        shopLevelView.showLevel(response.gradeType, response.gradeCount);
        // shopStatus 1 checks the switch. Android only notifies the listener when the checked
        // state actually changes; showing the loaded state goes through the revert path, so it is
        // not sent back to the server.
        if (shopStatusSwitch.isChecked() != (response.shopStatus == 1)) {
            statusRevertPending = true;
            shopStatusSwitch.setChecked(response.shopStatus == 1);
        }
        // An empty or null value falls back to a zero amount with the same currency sign, so the
        // field never shows blank.
        if (!TextUtils.isEmpty(response.todayGmv)) {
            businessTodayView.setText("\uffe5" + response.todayGmv);
        } else {
            businessTodayView.setText("\uffe50.00");
        }
        // The order and visitor counts are shown as the server's strings, with "0" when empty or
        // null.
        if (!TextUtils.isEmpty(response.todayOrderCnt)) {
            orderTodayView.setText(response.todayOrderCnt);
        } else {
            orderTodayView.setText("0");
        }
        if (!TextUtils.isEmpty(response.todayUv)) {
            visitorTodayView.setText(response.todayUv);
        } else {
            visitorTodayView.setText("0");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes pending revert runnables so none touches the switch after detach. The handler is
        // null when the view was never created.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Headlines flip only while the tab is in front; onResume starts a new load, which gives
        // the view fresh data.
        headlineView.stopFlipping();
    }

    @Override
    protected void onRetryClick(View view, int failureType) {
        super.onRetryClick(view, failureType);
        // Retry only appears after an error view, and error views only show when firstLoad or the
        // tabs flag is set. Neither changes on failure, so a successful retry still reaches
        // showContent.
        showLoading();
        loadShopInfo();
    }

    @Override
    public String getPageName() {
        return "HomePage_Page";
    }

    private void reportSellerId() {
        String sellerId = null;
        try {
            // Any exception along this chain, such as a missing login response, leaves sellerId
            // null.
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page property is updated even when the id could not be read, in which case it is
        // null.
        UtTracker.updatePageProperties("SellerID", sellerId);
    }

    private void showIdentityDialog(final String redirectUrl) {
        // The confirm listener is attached when the dialog is first built, so it keeps the
        // redirectUrl from that first call.
        if (identityDialog == null) {
            identityDialog = new ConfirmDialog(context);
            identityDialog.setTitle(getString(R.string.wdj_home_identity_verify));
            identityDialog.setCancelTextColor("#FF999999");
            identityDialog.setCancelText("退出");
            identityDialog.setConfirmText("立即认证");
            identityDialog.setCancelable(false);
            identityDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    UrlRouter.open(context, redirectUrl);
                    identityDialog.dismiss();
                }
            });
            // Declining verification logs the user out and closes the hosting activity.
            identityDialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void onCancel() {
                    LoginManager.getInstance().logout();
                    getActivity().finish();
                }
            });
        }
        identityDialog.show();
    }

}
