/*
 * Shows two tabs, each hosting a BrowserFragment that loads a web page, and tracks which tab is
 * showing so the host can reload that page or step back in its history. onCreateView sets up the
 * tab host against the child fragment manager and builds the tabs through resetTabs, initTabs,
 * addTab and createTabView in that order. Each tab's address comes from WDCampusConfig, with a
 * string resource used when the configured value is empty. onTabChanged stores the selected tag,
 * which getCurrentFragment then uses to find the visible page, and onResume sends the seller ID to
 * the tracker.
 */
package com.jalnelix.campus.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalnelix.campus.base.config.WDCampusConfig;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.model.SourceTab;
import com.jalnelix.campus.home.view.FragmentTabHost;
import com.jalnelix.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源
 */
public class ComSourceFragment extends WDCampusMutiStatusBaseFragment implements TabHost.OnTabChangeListener {

    /**
     * Tab models rebuilt by initTabs; their order in this list is the order the tabs are added in.
     */
    private List<SourceTab> tabs = new ArrayList<>();

    /** 当前的tabTag **/
    private String currentTabTag;

    /**
     * Stays null until the first onCreateView, which treats that null as the sign that setup has
     * not yet run.
     */
    private FragmentTabHost tabHost;

    private TabWidget tabWidget;

    /**
     * Created from the fragment's context in onCreateView and used by createTabView, so tab
     * indicators can only be built after that point.
     */
    protected LayoutInflater tabItemInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs only while tabHost is still null, so a later onCreateView on the same
        // instance returns the new view without rebuilding the tabs.
        if (tabHost == null){
            tabItemInflater = LayoutInflater.from(getContext());
            tabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
            // Tab pages go through the child fragment manager, which is also where
            // getCurrentFragment looks them up by tag.
            tabHost.setup(getContext(), getChildFragmentManager(), R.id.com_source_tabcontent);
            tabHost.setOnTabChangedListener(this);
            tabWidget = tabHost.getTabWidget();
            tabWidget.setDividerDrawable(android.R.color.transparent);

            resetTabs();

            // Runs after resetTabs so the indicators already exist; each gets the home tab height
            // and a wrapped width, and an indicator without layout params is left as it is.
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                if (tabWidget.getChildAt(i).getLayoutParams() != null) {
                    tabWidget.getChildAt(i).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.wdc_home_tab_height);
                    tabWidget.getChildAt(i).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            WDCampusBaseActivity baseActivity = (WDCampusBaseActivity) getActivity();
            baseActivity.initToolbar();
            baseActivity.setToolbarTitle("货源");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportSellerId();
    }

    @Override
    public String getPageName() {
        return "HuoYuan_Page";
    }

    /**
     * 上报卖家id
     */
    private void reportSellerId() {

        // Any failure reading the login response, such as a null response or info, is printed and
        // leaves sellerId null, and that null is still reported.
        String sellerId = null;
        try {
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.updatePageProperties("SellerID", sellerId);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_home_fr_comsource;
    }

    private void resetTabs() {
        if (tabHost != null) {
            // Cleared first so that calling resetTabs again does not add duplicate tabs beside the
            // old ones.
            tabHost.clearAllTabs();
        }

        initTabs();
    }

    private void initTabs() {
        // Emptied for the same reason before the two fixed tabs are added back.
        tabs.clear();

        SourceTab findSource = new SourceTab("findSource");
        tabs.add(findSource);
        SourceTab myPurchase = new SourceTab("myPurchase");
        tabs.add(myPurchase);
        for (int i = 0; i < tabs.size(); i++)
        {
            addTab(tabs.get(i), i);
        }
    }

    private void addTab(SourceTab tab, int index) {
        if (tab == null) {
            return;
        }

        // Each call catches its own exceptions, so a failure while building one tab, for example
        // getActivity returning null, is printed and initTabs still goes on to the next tab; a
        // name other than the two known ones adds nothing.
        try {
            int initId = 0;
            if ("findSource".equals(tab.name)) {
                Bundle args = new Bundle();
                String url = WDCampusConfig.getCommoditySourceFind(getActivity().getApplicationContext());
                // A null or empty configured address falls back to the find-source address kept in
                // resources.
                args.putString("url", TextUtils.isEmpty(url) ? getString(R.string.wdc_home_commodity_source_find_url) : url);
                tabHost.addTab(tabHost.newTabSpec("findSource").setIndicator(createTabView("findSource")),
                        BrowserFragment.class, args, initId, null);
            } else if ("myPurchase".equals(tab.name)) {
                Bundle args = new Bundle();
                String url = WDCampusConfig.getCommoditySourceMyPurchase(getActivity().getApplicationContext());
                args.putString("url", TextUtils.isEmpty(url) ? getString(R.string.wdc_home_commodity_source_purchase_url) : url);
                tabHost.addTab(tabHost.newTabSpec("myPurchase").setIndicator(createTabView("myPurchase")),
                        BrowserFragment.class, args, initId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createTabView(String tabName) {
        // Inflated without a parent because the tab host attaches it as the indicator; an unknown
        // name keeps the layout's default title and image.
        View view = tabItemInflater.inflate(R.layout.wdc_home_comsource_tab_item, null);
        TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
        ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
        if ("findSource".equals(tabName)) {
            tabTitle.setText(R.string.wdc_home_commodity_source_find_tab);
            tabImg.setImageResource(R.drawable.wdc_home_tab_comsource_find);
        } else if ("myPurchase".equals(tabName)) {
            tabTitle.setText(R.string.wdc_home_commodity_source_purchase_tab);
            tabImg.setImageResource(R.drawable.wdc_home_tab_comsource_purchase);
        }
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Stored before reloading because reloadCurrentPage finds the page through this tag.
        currentTabTag = tabId;
        reloadCurrentPage();
    }

    public void reloadCurrentPage() {
        BrowserFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.reloadPage();
        }
    }

    public boolean canGoBack() {
        BrowserFragment fragment = getCurrentFragment();
        // Returns whatever the page's goBack reports, so the call both moves back and tells the
        // caller whether it did; with no current page it returns false.
        return fragment != null ? fragment.goBack() : false;
    }

    private BrowserFragment getCurrentFragment() {
        // Null until the first tab change, so no page is found before then; a tag that maps to no
        // fragment, or to one that is not a BrowserFragment, also gives null.
        if (currentTabTag != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(currentTabTag);
            if (fragment instanceof BrowserFragment) {
                return (BrowserFragment) fragment;
            }
        }
        return null;
    }
}
