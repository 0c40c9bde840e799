/*
 * Main screen hosting five tabs in a FragmentTabHost. resetTabs builds them in a fixed order and
 * records each tag's index in a static map, which selectTabFromIntent uses to pick the tab named
 * by the launching URL's route. Results from the shop verification and create-shop pages come back
 * through onActivityResult and drive checkShopSetup, which opens whichever page is still needed
 * or, once both checks pass, finishes shop setup and reloads the commodity page. Back presses
 * first return to the shop tab at index 0, and currentTabTag decides whether the toolbar is
 * hidden.
 */
package com.jalnelix.campus.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.TrackablePage;
import com.jalnelix.campus.base.fragment.FragmentRegistry;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.fragment.ComSourceFragment;
import com.jalnelix.campus.home.fragment.MarketingFragment;
import com.jalnelix.campus.home.fragment.MoreFragment;
import com.jalnelix.campus.home.fragment.ShopFragment;
import com.jalnelix.campus.home.model.TabItem;
import com.jalnelix.campus.home.view.FragmentTabHost;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.wdupdate.lib.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public class MainTabsActivity extends WDCampusBaseActivity implements TabHost.OnTabChangeListener, TrackablePage {

    private FragmentTabHost tabHost;
    private TabWidget tabWidget;
    protected LayoutInflater inflater;
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Static, so one tag-to-index map is shared by every instance of this activity; addTab creates
     * it lazily and resetTabs empties it.
     */
    private static ArrayMap<String, Integer> tabIndexes;
    /**
     * Posted in onCreate and removed in onDestroy, so a selection still pending when the activity
     * is destroyed does not run.
     */
    private Runnable intentRunnable;
    private Handler handler = new Handler();
    /**
     * Set when the create-shop request returns, passed to the newCreate route, and cleared at the
     * end of checkShopSetup.
     */
    private boolean shopJustCreated; //新开店标记
    /**
     * Last tab id reported to onTabChanged; it stays null until the first change, which keeps the
     * toolbar shown.
     */
    private String currentTabTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_home_ac_main);
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Gives the host the fragment manager and the container for tab content before resetTabs
        // adds any tabs.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);
        tabWidget = tabHost.getTabWidget();
        // A transparent divider removes the visible lines between indicators.
        tabWidget.setDividerDrawable(android.R.color.transparent);
        resetTabs();
        // Runs after resetTabs because the indicator views exist only once tabs are added; each
        // gets the tab height from resources and wraps its width.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            if (tabWidget.getChildAt(i).getLayoutParams() != null) {
                tabWidget.getChildAt(i).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.wdc_home_tab_height);
                tabWidget.getChildAt(i).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        intentRunnable = new Runnable() {
            @Override
            public void run() {
                selectTabFromIntent(getIntent());
            }
        };
        // Selection is posted rather than done inline, so it runs after onCreate returns.
        handler.post(intentRunnable);
        if (shouldInitToolbar()) {
            applyStatusBarPadding();
        }
        UpdateManager.getInstance().checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new URL, including the
        // posted runnable if it has not run yet.
        setIntent(intent);
        selectTabFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(intentRunnable);
    }

    /**
     * Unknown, missing or empty routes leave index 0, the shop tab. For example, route
     * home/customer looks up "customer" and selects index 1. The marketing tab has no route here.
     */
    private void selectTabFromIntent(Intent data) {
        String tabName = getTabKeyFromIntent(data);
        int selIdx = 0;
        if (tabName != null) {
            switch (tabName) {
                case "home":
                case "home/shop":
                    selIdx = tabIndexes.get("shop");
                    break;
                case "home/comsource":
                    selIdx = tabIndexes.get("commoditysource");
                    break;
                case "home/more":
                    selIdx = tabIndexes.get("more");
                    break;
                case "home/customer":
                    selIdx = tabIndexes.get("customer");
                    break;
            }
        }
        tabHost.setCurrentTab(selIdx);
    }

    /**
     * Clears the index map, the host's tabs and the list before rebuilding, so calling it again
     * does not duplicate entries; the null checks cover the lazily created static map.
     */
    private void resetTabs() {
        if (tabIndexes != null) {
            tabIndexes.clear();
        }
        if (tabHost != null) {
            tabHost.clearAllTabs();
        }
        if (tabs != null) {
            tabs.clear();
        }
        addTabs();
    }

    private void addTabs() {
        // Insertion order fixes the indexes: shop 0, customer 1, commoditysource 2, marketing 3,
        // more 4. Index 0 is the fallback used by back handling and intent selection.
        tabs.add(new TabItem("shop"));//商店tab
        tabs.add(new TabItem("customer"));//顾客tab
        tabs.add(new TabItem("commoditysource"));//商品源tab
        tabs.add(new TabItem("marketing"));//营销tab
        tabs.add(new TabItem("more"));//更多tab
        for (int i = 0; i < tabs.size(); i++) {
            addTab(tabs.get(i), i);
        }
    }

    /**
     * The index is stored before the tab is added, so a tag keeps its map entry even when addTab
     * throws and the exception is only printed.
     */
    private void addTab(TabItem tab, int i) {
        if (tab != null) {
            if (tabIndexes == null) {
                tabIndexes = new ArrayMap<>();
            }
            tabIndexes.put(tab.tag, i);
            try {
                if ("shop".equals(tab.tag)) {
                    tabHost.addTab(tabHost.newTabSpec("shop")
                                    .setIndicator(createTabIndicator("shop")),
                            ShopFragment.class, null, 0, null);

                } else if ("commoditysource".equals(tab.tag)) {
                    tabHost.addTab(tabHost.newTabSpec("commoditysource")
                                    .setIndicator(createTabIndicator("commoditysource")),
                            ComSourceFragment.class, null, 0, null);
                } else if ("more".equals(tab.tag)) {
                    tabHost.addTab(tabHost.newTabSpec("more")
                                    .setIndicator(createTabIndicator("more")),
                            MoreFragment.class, null, 0, null);
                } else if ("customer".equals(tab.tag)) {
                    // The customer fragment class is looked up by name through FragmentRegistry
                    // instead of being referenced directly.
                    tabHost.addTab(tabHost.newTabSpec("customer")
                                    .setIndicator(createTabIndicator("customer")),
                            FragmentRegistry.getInstance(getApplication()).getFragmentClass("customer"), null, 0, null);
                } else if ("marketing".equals(tab.tag)) {
                    tabHost.addTab(tabHost.newTabSpec("marketing")
                                    .setIndicator(createTabIndicator("marketing")),
                            MarketingFragment.class, null, 0, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates a new indicator on each call; a tag matching none of the five leaves the layout's
     * default text and image.
     */
    private View createTabIndicator(String tag) {
        View view = inflater.inflate(R.layout.wdc_home_tab_item, null);
        TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
        ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
        if ("shop".equals(tag)) {
            tabTitle.setText(R.string.wdc_home_tab_shop);
            tabImg.setImageResource(R.drawable.wdc_home_tab_shop);
        } else if ("commoditysource".equals(tag)) {
            tabTitle.setText(R.string.wdc_home_tab_com_source);
            tabImg.setImageResource(R.drawable.wdc_home_tab_comsource);
        } else if ("more".equals(tag)) {
            tabTitle.setText(R.string.wdc_home_tab_more);
            tabImg.setImageResource(R.drawable.wdc_home_tab_more);
        } else if ("customer".equals(tag)) {
            tabTitle.setText(R.string.wdc_home_tab_customer);
            tabImg.setImageResource(R.drawable.wdc_home_tab_custom);
        } else if ("marketing".equals(tag)) {
            tabTitle.setText(R.string.wdc_home_tab_marketing);
            tabImg.setImageResource(R.drawable.wdc_home_tab_marketing);
        }
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        currentTabTag = tabId;
    }

    @Override
    protected String getUrlFromIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }

    protected String getTabKeyFromIntent(Intent intent) {
        String url = getUrlFromIntent(intent);
        return !TextUtils.isEmpty(url) ? com.koudai.url.UrlUtils.getRoute(url) : null;
    }

    @Override
    protected boolean shouldInitToolbar() {
        return true;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    /**
     * The toolbar is hidden only while the shop tab is current; the tag comparison ignores case.
     */
    @Override
    protected boolean isToolbarHidden() {
        return "shop".equalsIgnoreCase(currentTabTag);
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    /**
     * On the commoditysource tab, a ComSourceFragment always consumes the press: if it cannot go
     * back the shop tab is selected, and otherwise nothing else happens here. On any tab other
     * than index 0, the press selects index 0. The activity handles the press normally only from
     * index 0, or when the commodity fragment is of another type.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals(tabHost.getCurrentTabTag(), "commoditysource")) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("commoditysource");
            if (fragment instanceof ComSourceFragment) {
                if (!((ComSourceFragment) fragment).canGoBack()) {
                    tabHost.setCurrentTab(0);
                }
                return;
            }
        } else if (tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the commodity tab's fragment only when that tab is current and
        // its fragment is a BrowserFragment.
        if (TextUtils.equals(tabHost.getCurrentTabTag(), "commoditysource")) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("commoditysource");
            if (fragment instanceof BrowserFragment) {
                ((BrowserFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }

        // A result other than RESULT_OK for a shop setup request (111 or 10001) finishes this
        // activity. 10001 is the create-shop request, so that result marks the shop as just created.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                checkShopSetup();
            } else {
                // Any request code other than 111 that returns RESULT_OK also reaches this branch
                // and runs the shop check.
                if (requestCode == 10001) {
                    shopJustCreated = true;
                }
                checkShopSetup();
            }
        } else if (requestCode == 111 || requestCode == 10001) {
            finish();
        }
    }

    /**
     * Verification is checked first, and checkLoginAndShop is skipped when verification has
     * already opened its page; a page opened by either check returns early. Only when both pass
     * does it dispatch newCreate with the flag, mark the tabs loaded, reload the commodity page
     * and then clear the flag, so the dispatched value reflects this result.
     */
    private void checkShopSetup() {
        if (checkShopVerified() || checkLoginAndShop()) {
            return;
        } else {
            UrlRouter.dispatch(this, "newCreate", Boolean.valueOf(shopJustCreated));
            setTabsLoaded(true);
            //重新加载商品源当前页
            Fragment commodityFragment = getSupportFragmentManager().findFragmentByTag("commoditysource");
            if (commodityFragment instanceof ComSourceFragment) {
                ((ComSourceFragment) commodityFragment).reloadCurrentPage();
            }
            shopJustCreated = false;
        }
    }

    /**
     * 登录、未开店检查，未开店时跳转开店页。
     */
    private boolean checkLoginAndShop() {
        // Right after a create-shop result, the login data is not consulted and the check passes.
        if (shopJustCreated) {
            return false;
        }
        boolean res = false;
        try {
            LoginResponse details = LoginManager.getInstance().getLoginResponse();
            // A missing isShop entry throws; the catch below then opens the create page as well.
            if (details.infoMap.get("isShop").equals("false") || TextUtils.isEmpty(details.info.shopName)) {
                // Request code 10001 brings the create-shop result back to onActivityResult, where
                // it sets shopJustCreated.
                UrlRouter.openCreateShop(this, 10001);
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            UrlRouter.openCreateShop(this, 10001);
            res = true;
        }
        return res;
    }


    /**
     * Reads the shopVerified preference with a default of false, so a missing entry also opens the
     * verify page and returns true.
     */
    private boolean checkShopVerified() {
        boolean res = false;
        if (!LoginUtil.getPreference(this).getBoolean("shopVerified", false)) {
            UrlRouter.openShopVerify(this);
            res = true;
        }
        return res;
    }

    /**
     * Set to true in checkShopSetup once both shop checks pass; nothing here resets it to false.
     */
    private boolean tabsLoaded;

    public boolean isTabsLoaded() {
        return tabsLoaded;
    }

    public void setTabsLoaded(boolean tabsLoaded) {
        this.tabsLoaded = tabsLoaded;
    }
}
