/*
 * Hosts a BrowserFragment web page under a toolbar that carries a close label and, on the data
 * statistics page, a tappable header for switching between data types. The data types come from a
 * JSON list in config, or from a string resource when config has none. The page counts as the data
 * statistics page when the intent URI path equals the path of the first entry's URL. Choosing an
 * entry in the popup loads its URL in the fragment and tracks a click. Back navigation re-reads
 * the web view's URL so the header name follows the page.
 */
package com.jalnelix.campus.browser;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.koudai.jsbridge.PluginRegistry;
import com.koudai.jsbridge.view.WDWebView;
import com.koudai.lib.util.DensityUtils;
import com.koudai.lib.util.ScreenUtil;
import com.koudai.nav.Nav;
import com.jalnelix.campus.base.config.WDCampusConfig;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.browser.adapter.DataTypeAdapter;
import com.jalnelix.campus.browser.common.BrowserFragment;
import com.jalnelix.campus.browser.model.DataTypeBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends WDCampusBaseActivity {

    /**
     * Created in onCreate and then used by navigation, back, new-intent and result handling, which
     * all dereference it without a null check.
     */
    private BrowserFragment browserFragment;
    /**
     * Kept from onCreateOptionsMenu so setHelpMenuUrl can reveal the help item later; null until
     * the menu is created.
     */
    private Menu menu;
    /**
     * Path part of the launching intent URI, compared against data-type URL paths; stays null when
     * the intent has no data.
     */
    private String currentPath;
    /**
     * Set only when the data statistics header is inflated, so a null value tells the back
     * handlers this is not the data page.
     */
    private TextView dataTypeText;
    private PopupWindow popupWindow;
    private ImageView indicatorImage;
    private DataTypeAdapter dataTypeAdapter;
    /**
     * Parsed once in onCreate; never null, possibly empty.
     */
    private List<DataTypeBean> dataTypes;
    private ListView dataTypeListView;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_ba_browser_ac);
        Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if (null != uri) {
                currentPath = uri.getPath();
            }
        }
        dataTypes = loadDataTypes();
        // The plugin is registered before the fragment is created and added.
        PluginRegistry.getInstance().register("Menu", com.jalnelix.campus.browser.plugin.Menu.class);
        fragmentManager = getSupportFragmentManager();
        browserFragment = new BrowserFragment();
        fragmentManager.beginTransaction().replace(R.id.wdc_base_layout_wrap, browserFragment).commit();

        // shouldInitToolbar returns true in this class, so status bar padding is always applied
        // here.
        if(shouldInitToolbar()){
            applyStatusBarPadding();
        }
        addCloseButton();
    }

    private void addCloseButton() {
        final TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.wdc_browser_close));
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setTextSize(16);
        textView.setPadding(0, 0, 10, 0);
        textView.setSingleLine(true);
        // Index 1 places the close label right after the toolbar's first child; the toolbar must
        // already exist from the base class setup.
        toolbar.addView(textView, 1);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is ellipsized at its end so that a long page title is cut off instead of
        // overflowing the toolbar.
        View title = getTitleView();
        if (title != null && title instanceof TextView) {
            ((TextView) title).setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private boolean isDataStatisticsPage() {
        URL url = null;
        try {
            if (null != dataTypes && dataTypes.size() > 0 && null != dataTypes.get(0)) {
                url = new URL(dataTypes.get(0).dataStatisticsUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String path = null;
        if (null != url) {
            path = url.getPath();
        }
        return null != path && path.equals(currentPath);
    }

    @Override
    protected View getTitleView() {
        View title = null;
        // Other pages keep the base class title; the data page gets an inflated header showing the
        // first entry's name, with an arrow that points up while the popup is open. Each call
        // inflates a new header and rebinds the two fields.
        if (!isDataStatisticsPage()) {
            title = super.getTitleView();
        } else {
            title = LayoutInflater.from(this).inflate(R.layout.wdc_browser_toolbar_data_statistic, null);
            indicatorImage = (ImageView) title.findViewById(R.id.wdc_browser_toolbar_indicator_img);
            dataTypeText = (TextView) title.findViewById(R.id.wdc_browser_toolbar_data_type_tv);
            dataTypeText.setText(dataTypes.get(0).dataStatisticsName);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indicatorImage.setImageResource(R.drawable.wdc_browser_toolbar_arrow_up);
                    showPopup();
                }
            });
        }
        return title;
    }

    private void showPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.wdc_browser_data_statistic_popwindow, null);
        setupPopupContent(contentView);
        // The window is built on the first call and reused afterwards; its dismiss listener turns
        // the arrow back down.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setWidth(DensityUtils.dip2px(this, 140));
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable together with outside-touchable lets taps outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    indicatorImage.setImageResource(R.drawable.wdc_browser_toolbar_arrow_down);
                }
            });
        }
        int width = getResources().getDimensionPixelOffset(R.dimen.wdc_data_choose_type_dialog_width);
        // Centres the dialog width on the screen, then shifts left by the configured offset; e.g.
        // screen 1080 px, width 420 px, offset 30 px gives (1080 − 420) / 2 − 30 = 300 px.
        int xOffset = (ScreenUtil.getScreenWidth(this) - width) / 2 - getResources().getDimensionPixelSize(R.dimen.wdc_data_choose_type_dialog_xoffset);
        // Negated so the popup is pulled up by the configured amount relative to the toolbar's
        // bottom edge.
        int yOffset = -getResources().getDimensionPixelSize(R.dimen.wdc_data_choose_type_dialog_yoffset);
        popupWindow.showAsDropDown(toolbar, xOffset, yOffset);
    }

    /**
     * A non-empty config value wins over the string resource. A parse failure is only printed and
     * leaves the list empty, so callers always get a list.
     */
    private List<DataTypeBean> loadDataTypes() {
        String dataType = WDCampusConfig.getConfig(this, "wdc_dataStatistics", String.class);
        if (TextUtils.isEmpty(dataType)) {
            dataType = getString(R.string.wdc_browser_data_statistic);
        }
        List<DataTypeBean> dataTypes = new ArrayList<DataTypeBean>();
        try {
            if (!TextUtils.isEmpty(dataType)) {
                List<DataTypeBean> list = JSON.parseObject(dataType, new TypeReference<List<DataTypeBean>>() {
                });
                if (null != list) {
                    dataTypes.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataTypes;
    }

    private void setupPopupContent(View contentView) {
        // A new adapter over the shared dataTypes list is built each time the popup opens.
        dataTypeAdapter = new DataTypeAdapter(this, dataTypes);
        dataTypeAdapter.setItemClickListener(new DataTypeAdapter.ItemClickListener() {
            @Override
            public void onclickEvent(int position) {
                DataTypeBean dataType = dataTypeAdapter.getDataType(position);
                dataTypeText.setText(dataType.dataStatisticsName);
                popupWindow.dismiss();
                browserFragment.loadUrl(dataType.dataStatisticsUrl);
                // Tracking uses the first entry whose name equals the chosen one, so with
                // duplicate names the first such entry's tracking label is sent.
                for (int i = 0; i < dataTypes.size(); i++) {
                    String UtDes = dataTypes.get(i).dataStatisticsName;
                    if (null != UtDes && UtDes.equals(dataType.dataStatisticsName)) {
                        UtTracker.trackClick(dataTypes.get(i).dataUTDes);
                        break;
                    }
                }
            }
        });
        dataTypeListView = (ListView) contentView.findViewById(R.id.wdc_browser_data_statistic_data_choose_lv);
        dataTypeListView.setAdapter(dataTypeAdapter);
    }

    @Override
    protected boolean onNavigationClick(View view) {
        // True only when the web view had history and stepped back; the header is then synced, but
        // only on the data page.
        boolean shouldHandlerClick = browserFragment.goBack();
        if (null != dataTypeText && shouldHandlerClick) {
            syncDataTypeWithUrl();
        }
        return shouldHandlerClick;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because loadInitialUrl reads the activity's intent data when
        // fragment arguments and host URL parameters give no URL.
        setIntent(intent);
        browserFragment.loadInitialUrl();
    }

    @Override
    protected boolean shouldInitToolbar() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wdc_base_menu_help, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Has an effect only after onCreateOptionsMenu has stored the menu; earlier calls are ignored.
     * A click opens the URL through Nav and consumes the event.
     */
    public void setHelpMenuUrl(final String url) {
        if (menu != null) {
            menu.findItem(R.id.wdc_base_help).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Nav.from(BrowserActivity.this).toUri(url);
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks web history; only with no history left does the activity handle back
        // itself.
        WDWebView wdWebView = browserFragment.getWebView();
        if (null != wdWebView && wdWebView.canGoBack()) {
            wdWebView.goBack();
            if (null != dataTypeText) {
                syncDataTypeWithUrl();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares the path of the web view's original URL with each data-type URL path and shows the
     * first match's name. Malformed URLs are skipped, and no match leaves the header unchanged.
     */
    private void syncDataTypeWithUrl() {
        URL url = null;
        if (null != browserFragment) {
            WebView webView = browserFragment.getWebView();
            if (null != webView) {
                try {
                    url = new URL(webView.getOriginalUrl());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (null != url) {
                    String curPath = url.getPath();
                    for (int i = 0; i < dataTypes.size(); i++) {
                        URL dataUrl = null;
                        try {
                            dataUrl = new URL(dataTypes.get(i).dataStatisticsUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (null != dataUrl && dataUrl.getPath().equals(curPath)) {
                            dataTypeText.setText(dataTypes.get(i).dataStatisticsName);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment, which hands the result to its web view, receives it before the base class.
        browserFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
