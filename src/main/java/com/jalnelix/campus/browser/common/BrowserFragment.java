/*
 * Shows a web page with pull-to-refresh, a progress display and a network error state, and pushes
 * page titles to the host activity's toolbar. onContentLayoutCreated finds the web view, installs
 * a web client and a chrome client, then loads the first URL taken from fragment arguments, host
 * URL parameters or intent data. The web client hands mailto and tel links to the system, sends
 * other links through Nav, and starts a login when a login page resource loads. A broadcast
 * receiver then reloads the page after login or loads a redirect URL. A pageFailed flag, set on
 * errors and cleared on each page start, decides what late progress shows.
 */
package com.jalnelix.campus.browser.common;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.koudai.jsbridge.InjectedChromeClient;
import com.koudai.jsbridge.longclick.ActionSheetDialog;
import com.koudai.jsbridge.longclick.LongClickCallback;
import com.koudai.jsbridge.util.ImageUtils;
import com.koudai.jsbridge.view.WDWebView;
import com.koudai.jsbridge.view.WDWebViewClient;
import com.koudai.nav.Nav;
import com.jalnelix.campus.browser.R;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.phoenix.InterceptorRegistry;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BrowserFragment extends WDCampusMutiStatusBaseFragment {
    static final String TAG = "BrowserActivity";
    /**
     * Assigned in onContentLayoutCreated; most public methods dereference it without a null check.
     */
    private WDCompatWebView webView;
    private WDWebViewClient webViewClient;
    private InjectedChromeClient chromeClient;
    private RefreshView refreshView;
    /**
     * Last title received outside the main tabs, reapplied to the toolbar when the view is created
     * again.
     */
    private String title;

    private ActionSheetDialog actionSheet;

    private UnifiedLoginReceiver receiver;

    private boolean longClickMenuEnabled = true;
    /**
     * Image URL reported by the web view for the current long press; cleared at the start of each
     * press.
     */
    private String longClickUrl = "";
    /**
     * Set on a load error and cleared when a page starts, then read once progress passes 90.
     */
    private boolean pageFailed;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            WDCampusBaseActivity hostActivity = ((WDCampusBaseActivity) getActivity());
            hostActivity.initToolbar();
            // Falls back to the app name until a page title has been stored.
            hostActivity.setToolbarTitle(title == null ? getString(R.string.app_name) : title);
        }
        // A receiver from an earlier view is unregistered before being replaced, so the fragment
        // keeps at most one registration on the application context.
        if (receiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(receiver);
        }
        // The receiver keeps whatever webView references at this moment and calls it on each
        // broadcast.
        receiver = new UnifiedLoginReceiver(webView);
        Log.w(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter(LoginActions.LOGIN_ACTION);
        filter.addAction(LoginActions.REDIRECT_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // from SDK 34 a receiver for the app's own broadcasts must say it is not exported
            getActivity().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below it only senders holding the app's signature permission (the app) reach it
            getActivity().getApplicationContext().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Returns true only when history existed and one step back was taken; the activity uses this
     * to decide whether it handled the navigation.
     */
    public boolean goBack() {
        boolean handleBackPressed = false;
        if (webView.canGoBack()) {
            webView.goBack();
            handleBackPressed = true;
        }
        return handleBackPressed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "unregisterReceiver");
        // The web view is destroyed after the base class teardown.
        if (webView != null) {
            webView.destroy();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // the catch absorbs.
        try {
            if (getActivity() != null) {
                getActivity().getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_browser_fragment;
    }

    @Override
    protected void onContentLayoutCreated(FrameLayout contentView) {
        webView = (WDCompatWebView) contentView.findViewById(R.id.wdc_browser_web_view);
        // setMixedContentMode exists from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        setupLongClick();

        webViewClient = new WDWebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                // Loading either login page URL passes that URL to LoginManager as the param;
                // after login the receiver compares the same param before reloading.
                if ("http://sso-daily.test.example/login/index.php".equals(url) ||
                        "http://sso.example/login/index.php".equals(url)) {
                    LoginManager.getInstance().setParam(url).login(webView.getContext());
                }
                super.onLoadResource(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // An empty original URL means no page has loaded yet, so the first navigation is
                // left to the WebView by returning false.
                if (!TextUtils.isEmpty(webView.getOriginalUrl())) {
                    if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "no activity for " + url);
                        }
                        return true;
                    } else {
                        Intent intent = Nav.from(webView.getContext()).resolveIntent(url);
                        if (intent != null && intent.getComponent() != null) {
                            ComponentName componentName = intent.getComponent();
                            String pkg = componentName.getPackageName();
                            String cls = componentName.getClassName();
                            String pkgName = webView.getContext().getPackageName();
                            // A target counts as this app's browser when package and class start
                            // with the app package and the class ends in browser.BrowserActivity,
                            // e.g. package com.jalnelix.campus with class
                            // com.jalnelix.campus.browser.BrowserActivity. Inside the main tabs
                            // such a link opens a new activity; elsewhere returning false loads it
                            // in this web view.
                            if (pkgName != null && pkg != null && pkg.startsWith(pkgName) &&
                                    cls != null && cls.startsWith(pkgName) && cls.endsWith("browser.BrowserActivity")) {
                                if (isInMainTabs()) {
                                    startActivity(intent);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                        // Any other link goes to Nav, whose return value tells the WebView whether
                        // to skip loading it.
                        return Nav.from(webView.getContext()).toUri(url);
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared for each page so that an error on an earlier page does not mark the new
                // one as failed.
                pageFailed = false;
                showWebLoading();
                Log.w(TAG, "onPageStarted show loading");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageFailed = true;
                showErrorState();
                Log.w(TAG, "onReceivedError show error View");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Every request goes through the app's interceptor registry; under the
                // WebViewClient contract a null response lets the WebView fetch normally.
                return InterceptorRegistry.getInstance((Application) view.getContext().getApplicationContext()).intercept(view, url, request);
            }
        };
        webView.setWebViewClient(webViewClient);
        String appCacheDir = getActivity().getCacheDir().getAbsolutePath();
        // Both app-cache setters are called by reflection, so a WebSettings without them only logs
        // instead of failing.
        invokeSetting(webView.getSettings(), "setAppCachePath", String.class, appCacheDir);
        invokeSetting(webView.getSettings(), "setAppCacheEnabled", boolean.class, true);
        webView.getSettings().setDomStorageEnabled(true);
        chromeClient = new InjectedChromeClient(getContext()) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    WDCampusBaseActivity hostActivity = getHostActivity();
                    // Titles are not applied inside the main tabs, so that host's toolbar title is
                    // not changed here.
                    if (hostActivity != null && !isInMainTabs()) {
                        hostActivity.setToolbarTitle(title);
                        BrowserFragment.this.title = title;
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webView.updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
                // Progress in (90, 100] ends loading: e.g. 95 with pageFailed true shows the error
                // view, with it false shows the content; both paths finish the refresh state.
                if (newProgress > 90 && newProgress <= 100) {
                    if (pageFailed) {
                        showErrorState();
                    } else {
                        showLoadingIndicator();
                    }
                }
            }
        };
        refreshView = (RefreshView) contentView.findViewById(R.id.wdc_browser_refresh_layout);
        webView.setInjectedChromeClient(chromeClient);
        // A pull gesture reloads the current page through reloadPage.
        refreshView.setRefreshListener(new RefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                webView.setDisableProgress(true);
                reloadPage();
            }
        });
        // Pull stays enabled until checkPullDownDisabled turns it off for a listed path.
        refreshView.setEdgeEnabled(true, false);
        loadInitialUrl();
    }

    private boolean isInMainTabs() {
        // Compares the activity's class name string, so this is true only for that exact class.
        return getActivity().getClass().getName().equals("com.jalnelix.campus.home.activity.MainTabsActivity");
    }

    /**
     * Looks the setter up by name and parameter type; any failure, including a missing method, is
     * only logged.
     */
    private static void invokeSetting(WebSettings settings, String name, Class<?> type, Object value) {
        try {
            WebSettings.class.getMethod(name, type).invoke(settings, value);
        } catch (Exception e) {
            Log.w(TAG, name + " not available");
        }
    }

    /**
     * The view with id wdc_base_refresh counts as shown only when VISIBLE; otherwise its state is
     * logged and false is returned.
     */
    public boolean isRefreshViewVisible() {
        View view = getView();
        if (view != null) {
            View errorView = view.findViewById(R.id.wdc_base_refresh);
            if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                Log.e(TAG, errorView + "  " + (errorView != null ? "" + errorView.getVisibility() : "error view is null"));
            }
        }
        return false;
    }

    private void showLoadingIndicator() {
        showContent();
        refreshView.onStateFinished(true, 1);
    }

    private void showWebLoading() {
        // The web progress is toggled only while the error view is hidden.
        if (!isRefreshViewVisible()) {
            webView.showOrHideProgress();
        }
    }

    public WDWebView getWebView() {
        return webView;
    }

    public void reloadPage() {
        webView.reload();
    }

    private void showErrorState() {
        // Finishes the pull-to-refresh state before switching to the network error view.
        refreshView.onStateFinished(true, 1);
        showNetworkError();
    }

    public void loadUrl(String url) {
        // Empty URLs are ignored; the pull check runs before loading so that it applies to this
        // URL.
        if (!TextUtils.isEmpty(url)) {
            checkPullDownDisabled(url);
            webView.loadUrl(url);
        }
    }

    private void checkPullDownDisabled(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A null or empty list disables nothing.
            String[] disablePDList = getDisablePullDownList();
            if (disablePDList != null && disablePDList.length > 0) {
                for (String schema : disablePDList) {
                    if (Uri.parse(url).getPath().endsWith(schema)) {
                        refreshView.setEdgeEnabled(false, false);
                    }
                }
            }
        }
    }

    /**
     * URL sources in priority order: the fragment argument url, the host's url parameter, then the
     * intent data as a string; the first non-empty one is loaded.
     */
    public void loadInitialUrl() {
        Bundle args = getArguments();
        String url = null;
        if (args != null) {
            url = args.getString("url");
        }
        ArrayMap<String, String> params = null;
        if (TextUtils.isEmpty(url)) {
            WDCampusBaseActivity hostActivity = getHostActivity();
            if (hostActivity != null) {
                params = hostActivity.getUrlParams();
            }
            if (params != null) {
                String p = params.get("url");
                if (!TextUtils.isEmpty(p)) {
                    url = p;
                }
            }
        }

        Intent intent = getActivity().getIntent();
        if (TextUtils.isEmpty(url) && intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                url = data.toString();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http") && url.startsWith("//")) {
                url = "https:" + url;
            }
            Log.w(TAG, "load url:" + url);
            loadUrl(url);
        } else {
            Log.e(TAG, "no url found");
        }
    }

    private String[] getDisablePullDownList() {
        return ConfigCenter.getInstance().fetch("disable_pull_down_list", String[].class);
    }


    /**
     * Null when the fragment sits in any other activity type, so callers check before use.
     */
    private WDCampusBaseActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WDCampusBaseActivity) {
            return (WDCampusBaseActivity) activity;
        }
        return null;
    }

    /**
     * Reloads the page after the base retry handling.
     */
    @Override
    protected void onRetryClick(View view, int errorType) {
        super.onRetryClick(view, errorType);
        reloadPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web view handles the result first, then the base class.
        webView.handleActivityResult(requestCode, resultCode, data, getContext());
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupLongClick(){

        webView.setWDWebViewLongclickCallback(new LongClickCallback() {
            @Override
            public void onLongClick() {
                // Cleared at each press so that only a URL reported through onImageUrl for this
                // press is saved; the sheet's single item calls saveImage with it.
                longClickUrl = "";
                List<String> menuItems = new ArrayList<>();
                menuItems.add("保存到手机");
                if(longClickMenuEnabled){
                    actionSheet = new ActionSheetDialog(getActivity(),menuItems) {
                        @Override
                        public void onItemClick(String itemString) {
                            if(itemString.equals("保存到手机")){
                                saveImage(longClickUrl);
                            }
                        }
                    };
                    actionSheet.show();
                }
            }

            @Override
            public void onImageUrl(String imageUrl) {
                longClickUrl = imageUrl;
            }
        });
    }

    public void saveImage(String imageFile){
        ImageUtils.saveImage(imageFile);
    }

    /**
     * Static nested class holding only the web view it was given, so it keeps no reference to the
     * fragment.
     */
    private static final class UnifiedLoginReceiver extends BroadcastReceiver {

        private WDWebView webView;

        public UnifiedLoginReceiver(WDWebView webView) {
            this.webView = webView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "UnifiedLoginBroadcastReceiver action:" + intent.getAction());
            if (intent.getAction().equals(LoginActions.LOGIN_ACTION)) {
                // A missing code extra defaults to 1, the only value acted on.
                int loginResultCode = intent.getIntExtra("code", 1);
                if (loginResultCode == 1) {
                    final Serializable param = intent.getSerializableExtra("param");
                    if (param != null) {
                        String originUrl = (String) param;
                        // Reloads only when the login was started from one of the two login page
                        // URLs, the same param that onLoadResource passed.
                        if ("http://sso-daily.test.example/login/index.php".equals(originUrl) ||
                                "http://sso.example/login/index.php".equals(originUrl)) {
                            webView.reload();
                        }
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), LoginActions.REDIRECT_ACTION)) {
                String url = intent.getStringExtra("redirect");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // The redirect extra is URL-decoded as UTF-8 before loading; a decoding
                        // failure is only printed.
                        url = URLDecoder.decode(url, "utf-8");
                        Log.w(TAG, url);
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
