/*
 * Central login entry point, kept as one process-wide instance. init copies a LoginConfig into
 * mutable fields, restores the saved login response from preferences, registers a listener that
 * persists each new response, and hooks Nav so that logout links trigger logout. login and
 * showInputMobile start UI activities looked up by class name. saveLoginResponse, saveResponse,
 * refreshLogin and logout keep three stores in step: the in-memory loginResponse, the
 * "login_response" preference and the TokenStore tokens. getToken and isLoggedIn read the
 * in-memory response first and fall back to TokenStore when it is null.
 */
package com.jalnelix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.koudai.ApplicationHolder;
import com.koudai.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;
import com.jalnelix.login.a.LoginStateListener;
import com.jalnelix.login.b.LoginTheme;
import com.jalnelix.login.c.AppRegistry;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.d.LogoutRequest;
import com.jalnelix.login.d.LogoutService;
import com.jalnelix.login.d.a.RemoteLoginService;
import com.jalnelix.login.d.a.LogoutRequestBuilder;
import com.jalnelix.login.d.b.ResponseCallback;
import com.jalnelix.login.e.LogoutListener;
import com.jalnelix.login.e.LoginSuccessListener;
import com.jalnelix.login.e.LoginCompleteListener;
import com.jalnelix.login.f.CookieUtils;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.util.PrefsUtils;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录SDK，主入口
 */

public class LoginManager {

    /**
     * Read by isEnabled; defaults to false.
     */
    private boolean enabled;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    public static volatile LoginManager instance;

    static {
        // Runs once at class load, so the "buyer" and "koudai" credentials are in AppRegistry
        // before any instance exists; setAppCredentials may later register others under the
        // current appName.
        AppRegistry.register("buyer", new AppRegistry.AppCredentials("WECHAT_APP_ID_BUYER", "QQ_APP_ID_BUYER"));
        AppRegistry.register("koudai", new AppRegistry.AppCredentials("WECHAT_APP_ID_KOUDAI", "QQ_APP_ID_KOUDAI"));
    }

    /**
     * Lazy singleton with double-checked locking: the unsynchronized check keeps later calls
     * lock-free, and the second check inside the lock stops two racing threads from each building
     * an instance.
     */
    public static LoginManager getInstance() {

        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, LoginConfig loginConfig) {
        // The context must be attached first, because later steps such as getLoginResponse and
        // isLoggedIn read preferences and TokenStore through getContext.
        attachContext(context);
        setPlatform(loginConfig.platform);
        setTitleResId(loginConfig.titleResId);
        setThemeResId(loginConfig.theme);
        setTextResId(loginConfig.textResId);
        // setAppName runs after the colour setters and applies a preset theme for known names, but
        // it only fills theme keys that earlier setThemeResource calls have not already recorded.
        setAppName(loginConfig.appName);
        setLaunchMode(loginConfig.launchMode);
        setUserContract(loginConfig.userContract);
        setOptions(loginConfig.useSms, loginConfig.forceReset, loginConfig.showAgreement, loginConfig.autoLogin);
        // Restores the saved response into memory, so that isLoggedIn below and getToken later
        // read it instead of TokenStore; a null result means no saved response or one that could
        // not be parsed.
        loginResponse = getLoginResponse();
        if (isLoggedIn()) {
            try {
                // If the no-argument cookie restore throws, the fallback applies the cookies
                // stored in the restored response instead.
                CookieUtils.applyCookies(ApplicationHolder.getApplication());   // 重新设置下cookies
            } catch (Exception e) {
                CookieUtils.applyCookies(ApplicationHolder.getApplication(), loginResponse.cookie);   // 重新设置下cookies
            }
        }

        // 保证聚石塔回调先执行
        addLoginSuccessListener(new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(LoginResponse loginResponse) {
                LoginManager.this.saveLoginResponse(loginResponse);
            }
        });
        // Registers an empty LoginCompleteListener subclass in loginCompleteListeners.
        addLoginCallback(new LoginCompleteListener() {
        });

        // Calls onLoginRequired only when nobody is logged in and a LoginRequiredListener is set.
        autoLoginIfNeeded();

        // Nav预处理：拦截退出登录链接，标记登录页面
        Nav.addPreprocessor(new Nav.Preprocessor() {
            @Override
            public boolean process(Intent intent) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        if (LoginManager.this.isLogoutUri(uri)) {
                            LoginManager.this.logout();
                            return false;
                        }

                        // Matches only the URI path, so a login path is tagged whatever its host.
                        if ("/login/index.php".equals(uri.getPath())
                                || "/m/login/".equals(uri.getPath())
                                || "/m/login/index.html".equals(uri.getPath())
                                || "/m/login/forget/index.html".equals(uri.getPath())) {
                            intent.addCategory("com.jalnelix.login.cat");
                        }
                    }
                }

                return true;
            }
        });

        // These remote config reads run after the config setters, so a non-empty remote launch
        // mode or user contract overrides the one from LoginConfig.
        loadSecurityUrl();
        loadLaunchMode();
        loadUserContract();
    }

    private boolean isLogoutUri(Uri uri) {

        boolean isLogoutUri = "sso.shop.example".equals(uri.getHost())
                || "sso-daily.test.shop.example".equals(uri.getHost())
                || "sso-pre.test.shop.example".equals(uri.getHost());

        // 处理退出登录的uri
        isLogoutUri = isLogoutUri && "/user/logout".equals(uri.getPath());

        return isLogoutUri;
    }

    /**
     * Keeps the value set from LoginConfig when the config center returns null or empty, and also
     * when the fetch throws.
     */
    private void loadUserContract() {
        try {
            String userContract = ConfigCenter.getInstance().fetch("wdlUserContract", null);
            if (!TextUtils.isEmpty(userContract)) {
                this.userContract = userContract;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserContract(final String userContract) {
        this.userContract = userContract;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Same rule as loadUserContract: only a non-empty remote value replaces the current launch
     * mode.
     */
    private void loadLaunchMode() {
        try {
            String launchMode = ConfigCenter.getInstance().fetch("wdlLaunchMode", null);
            if (!TextUtils.isEmpty(launchMode)) {
                this.launchMode = launchMode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other loaders, this assigns the fetched value even when it is null or empty; the
     * built-in verify URL is used only when the fetch throws.
     */
    private void loadSecurityUrl() {

        try {
            String url = ConfigCenter.getInstance().fetch("wdlSecurityURL", null);
            securityUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
            securityUrl = "https://sso.shop.example/login/verify.php";
        }
    }

    private void setLaunchMode(final String launchMode) {
        this.launchMode = launchMode;
    }

    /**
     * Inserting at index 0 places this listener ahead of those added with addLoginCallback, which
     * append to the end.
     */
    private void addLoginSuccessListener(LoginSuccessListener loginSuccessListener) {
        this.loginSuccessListeners.add(0, loginSuccessListener);
    }

    private void autoLoginIfNeeded() {
        if (!isLoggedIn() && loginRequiredListener != null) {
            loginRequiredListener.onLoginRequired();
        }
    }


    /**
     * May be null; getContext falls back to the application in that case.
     */
    private Context context;

    /**
     * A null argument is replaced at once with the application, so the field holds a context once
     * this returns, as long as ApplicationHolder returns one.
     */
    public LoginManager attachContext(Context context) {
        this.context = context;

        if (this.context == null) {
            this.context = ApplicationHolder.getApplication();
        }

        return this;
    }


    private String appName;

    /**
     * Records the name, then applies the preset theme that matches it. If setAppCredentials ran
     * earlier while appName was empty, the stashed credentials are registered under the new name
     * here.
     */
    public LoginManager setAppName(String appName) {
        this.appName = appName;

        // 默认主题
        if (themeKeys == null) {
            // The preset theme methods call themeKeys.contains, so the list must exist before the
            // switch below.
            themeKeys = new ArrayList<>();
        }

        // A null appName is treated as empty, because a switch on a null String throws
        // NullPointerException. "jinribanjia" and names not listed get no preset theme.
        switch (appName == null ? "" : appName) {
            case "jinribanjia":
                break;
            case "koudai":
                useKoudaiTheme();
                break;
            case "buyer":
                useBuyerTheme();
                break;
            case "quanqiugou":
                useQuanqiugouTheme();
                break;
        }

        // Replays credentials saved while appName was empty. With a non-empty appName this
        // registers them; with an empty one it only stores them again.
        if (appCredentials != null) {
            setAppCredentials(appCredentials);
        }

        return this;
    }




    /**
     * Replaces the appName field as a side effect, so any name given to setAppName is overwritten
     * by the one derived from the package.
     */
    public String getAppName() {
        return resolveAppName();
    }

    /**
     * Maps known package names to short app names, e.g. "com.geili.koudai" gives "koudai", and any
     * other package gives its own package name. The result is stored in appName and also returned.
     */
    private String resolveAppName() {
        // hardcode对应配置关系：给予packageName来匹配，无则使用packageName作为name
        if (getContext().getPackageName().equals("com.koudai.qualator.buyer")) {
            appName = "buyer";
        } else if (getContext().getPackageName().equals("com.geili.koudai")) {
            appName = "koudai";
        } else if (getContext().getPackageName().equals("com.chunfen.brand5")) {
            appName = "jinribanjia";
        } else if (getContext().getPackageName().equals("com.koudai.haidai")) {
            appName = "quanqiugou";
        } else if (getContext().getPackageName().equals("com.jalnelix.campus")) {
            appName = "campus";
        } else if (getContext().getPackageName().equals("com.jalnelix.tuwen")) {
            appName = "tuwen";
        } else {
            appName = getContext().getPackageName();
        }

        return appName;
    }

    private AppRegistry.AppCredentials appCredentials;

    /**
     * With a non-empty appName the credentials go straight to AppRegistry. Otherwise they are kept
     * in appCredentials until setAppName supplies a name, e.g. setAppCredentials(c) followed by
     * setAppName("buyer") registers c under "buyer".
     */
    public LoginManager setAppCredentials(AppRegistry.AppCredentials appCredentials) {

        if (!TextUtils.isEmpty(appName)) {
            AppRegistry.register(appName, appCredentials);
        }
        else {
            this.appCredentials = appCredentials;
        }

        return this;
    }



    /**
     * 用户渠道
     */
    public int platform = -1;

    public LoginManager setPlatform(int platform) {
        this.platform = platform;
        return this;
    }


    /**
     * Toolbar颜色
     */
    public int titleResId = -1;

    public LoginManager setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    /**
     * 主题颜色
     */
    public int themeResId = -1;

    public LoginManager setThemeResId(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    /**
     * 按钮颜色
     */
    public int textResId = -1;

    public LoginManager setTextResId(int textResId) {
        this.textResId = textResId;
        return this;
    }

    /**
     * Copied from LoginConfig by setOptions during init; read by other login code through these
     * public fields.
     */
    public boolean useSms = false;
    public boolean forceReset = false;
    public boolean showAgreement = false;
    public boolean autoLogin = false;
    public boolean customTheme = false;

    public String launchMode = "0"; // "1"时以微信对话框方式拉起登录
    public String securityUrl;   // 自定义业务安全校验URL
    public String userContract; // 涉及到契约文件的地方，需要使用userContract

    /**
     * Theme keys set so far, checked by the preset theme methods so that they never overwrite an
     * explicit choice. Created lazily by setAppName or setThemeResource.
     */
    private List<String> themeKeys;

    /**
     * 黄色按钮主题（小店）
     */
    public LoginManager useKoudaiTheme() {

        // Expects themeKeys to be non-null; setAppName creates it before calling here, and so does
        // any earlier setThemeResource call.
        LoginTheme.isKoudaiTheme = true;

        if (!themeKeys.contains("login_textColor")) {
            setThemeResource("login_textColor", R.color.non_red_template_btn_text_color);
        }

        if (!themeKeys.contains("login_background")) {
            // 登录页面（主）按钮背景
            setThemeResource("login_background", R.drawable.yellow_btn);
        }

        // Both message colours depend on this one key, so an explicit msg_textColor also stops the
        // preset msg_unableTextColor from being applied.
        if (!themeKeys.contains("msg_textColor")) {
            setThemeResource("msg_textColor", R.color.vd_login_color_blue); // 获取短信验证码文字颜色
            setThemeResource("msg_unableTextColor", R.color.vd_msg_unable_color); // 未输入手机号时获取短信验证码文字颜色
        }

        return this;
    }

    /**
     * 买家主题
     */
    public LoginManager useBuyerTheme() {
        // Only the button text colour is preset here; the button background keeps the default
        // scheme.
        LoginTheme.isBuyerTheme = true;
        // 使用默认方案
        if (!themeKeys.contains("login_textColor")) {
            setThemeResource("login_textColor", R.color.white_template_btn_text_color);
        }
        return this;
    }

    /**
     * 橙色（全球购主色）
     */
    public LoginManager useQuanqiugouTheme() {
        LoginTheme.isQuanqiugouTheme = true;
        if (!themeKeys.contains("login_textColor")) {
            setThemeResource("login_textColor", R.color.non_red_template_btn_text_color);
        }

        if (!themeKeys.contains("login_background")) {
            // 登录页面（主）按钮背景
            setThemeResource("login_background", R.drawable.orange_btn);
        }

        return this;
    }

    /**
     * Writes the value to LoginTheme and records the key, so a preset theme applied later skips
     * this key. Setting the same key twice adds a duplicate entry, which contains ignores.
     */
    public LoginManager setThemeResource(String key, int value) {
        if (themeKeys == null) {
            themeKeys = new ArrayList<>();
        }

        LoginTheme.put(key, value);
        themeKeys.add(key);

        return this;
    }

    /**
     * Called by init with the four LoginConfig flags; this replaces all four fields at once.
     */
    public LoginManager setOptions(boolean useSms, boolean forceReset, boolean showAgreement, boolean autoLogin) {
        this.useSms = useSms;
        this.forceReset = forceReset;
        this.showAgreement = showAgreement;
        this.autoLogin = autoLogin;

        return this;
    }


    /**
     * Optional extra passed to the login activities. Only Serializable or Parcelable values are
     * put on the intent; any other type is dropped.
     */
    public Object param;

    public LoginManager setParam(Object param) {
        this.param = param;
        return this;
    }


    /**
     * Appends to the end of loginSuccessListeners, after the persisting listener that init puts at
     * index 0.
     */
    public LoginManager addLoginCallback(LoginSuccessListener loginCallback) {
        this.loginSuccessListeners.add(loginCallback);
        return this;
    }

    public LoginManager addLogoutListener(LogoutListener logoutListener) {
        this.logoutListeners.add(logoutListener);
        return this;
    }

    /**
     * Set by login, outside the dialog branch, and by showInputMobile. It is -1 when the caller
     * supplies none.
     */
    public long callbackId;

    public synchronized void login(Context context) {
        login(context, -1, -1);
    }

    public synchronized void login(Context context, long callbackId) {
        login(context, -1, callbackId);
    }

    public synchronized void login(Context context, int requestCode) {
        login(context, requestCode, -1);
    }

    /**
     * A requestCode of -1 starts the activity with FLAG_ACTIVITY_NEW_TASK. Any other value starts
     * it for a result, but only when context is an Activity; otherwise nothing is started. Nothing
     * starts either if the class is missing or no activity resolves.
     */
    public synchronized void login(Context context, int requestCode, long callbackId) {
        // Returns without doing anything while LoginUtils reports a login already in progress.
        if (LoginUtils.isLoggingIn()) {
            return;
        }

        if ("1".equals(launchMode)) {
            // 微信拉起
            // 生成对话框样式的Activity
            try {
                // Loaded by name, so a missing class is only logged and no screen opens.
                Class<?> clazz = Class.forName("com.jalnelix.login.ui.activity.WeChatLoginDialog");
                Intent intent = new Intent(context, clazz);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (requestCode != -1) {
                        if (context instanceof Activity) {
                            intent.putExtra("req_code", requestCode);
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        }
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Only this branch records callbackId; the dialog path above leaves the earlier value
            // in place.
            this.callbackId = callbackId;
            try {
                Class<?> clazz = Class.forName("com.jalnelix.login.ui.activity.WdLoginActivity");
                Intent intent = new Intent(context, clazz);
                intent.putExtra("app_name", this.appName);

                if (this.param != null) {
                    // Serializable is tested first, so an object that is both Serializable and
                    // Parcelable is sent as "serializable"; param_type tells the receiver which
                    // getter to use.
                    if (this.param instanceof Serializable) {
                        Serializable s = (Serializable) param;
                        intent.putExtra("param_type", "serializable");
                        intent.putExtra("param", s);
                    } else if (param instanceof Parcelable) {
                        intent.putExtra("param_type", "parcelable");
                        intent.putExtra("param", (Parcelable) param);
                    }
                }

                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (requestCode != -1) {
                        if (context instanceof Activity) {
                            intent.putExtra("req_code", requestCode);
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        }
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // 仅手机号输入界面
    public synchronized void showInputMobile(Context context) {
        showInputMobile(context, -1, -1);
    }

    // 仅手机号输入界面，强制重置
    public synchronized void showInputMobile(Context context, int requestCode, long callbackId) {
        // Same launch rules as login, but with no in-progress check, and it always opens the
        // mobile-number screen with jump_type 2 and force_to_reset set.
        this.callbackId = callbackId;
        try {
            Class<?> clazz = Class.forName("com.jalnelix.login.ui.activity.InputMobileNumberActivity");
            Intent intent = new Intent(context, clazz);
            intent.putExtra("app_name", this.appName);
            intent.putExtra("jump_type", 2);
            intent.putExtra("force_to_reset", true);

            if (this.param != null) {
                if (this.param instanceof Serializable) {
                    Serializable s = (Serializable) param;
                    intent.putExtra("param_type", "serializable");
                    intent.putExtra("param", s);
                } else if (param instanceof Parcelable) {
                    intent.putExtra("param_type", "parcelable");
                    intent.putExtra("param", (Parcelable) param);
                }
            }

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (requestCode != -1) {
                    if (context instanceof Activity) {
                        intent.putExtra("req_code", requestCode);
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches read the context field: an attached context is returned, otherwise the
     * application.
     */
    private Context getContext() {
        return context == null ? ApplicationHolder.getApplication() : context;
    }

    /**
     * In-memory copy of the current login. It is null before init restores it, after logout and
     * when nothing is stored; most reads fall back to preferences or TokenStore when it is null.
     */
    private LoginResponse loginResponse;

    private void clearResponse() {
        loginResponse = null;
    }

    // 清除Cookie，执行退出登录
    public void logout() {
        // Clearing memory first means the isLoggedIn check below reads TokenStore only, so logout
        // stops here when no tokens are stored.
        clearResponse();

        if (!isLoggedIn()) {
            return;
        }
        LogoutRequestBuilder builder = LogoutRequestBuilder.getInstance();
        // Built before clearLogin removes "login_response", because getUserId reads the user id
        // from that stored response.
        LogoutRequest logoutRequest = builder.context(getContext()).userId(getUserId()).build();

        try {
            WDUT.userLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearLogin();

        // 重置Cookie
        final String userCookies = PrefsUtils.getString(getContext(), "userCookies");

        // Listeners, the remote logout call and its broadcasts run only when a "userCookies"
        // preference exists. Without it, logout ends once the local login data is cleared.
        if (!TextUtils.isEmpty(userCookies)) {
            ArrayList<LoginResponse.UserCookies> cookies = (ArrayList<LoginResponse.UserCookies>) JSON.parseObject(userCookies, new TypeReference<List<LoginResponse.UserCookies>>() {

            });
            CookieUtils.applyCookies(getContext(), cookies);

            for (LogoutListener logoutListener : logoutListeners) {
                logoutListener.onLogout();
            }

            LogoutService.logout(logoutRequest, new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    broadcastSuccess();
                }

                @Override
                public void onFailure(Status status) {
                    broadcastFailure();
                }
            });

        }

    }

    /**
     * Sends LOGIN_ACTION with code 4 when the remote logout call fails; broadcastSuccess sends
     * code 3 after it succeeds.
     */
    private void broadcastFailure() {
        Intent intent = new Intent(LoginActions.LOGIN_ACTION);
        intent.putExtra("code", 4);
        getContext().sendBroadcast(intent);
    }

    private void broadcastSuccess() {
        Intent intent = new Intent(LoginActions.LOGIN_ACTION);
        intent.putExtra("code", 3);
        getContext().sendBroadcast(intent);
    }

    private LoginRequiredListener loginRequiredListener;

    public LoginManager addLoginCallback(LoginCompleteListener loginCallback) {
        this.loginCompleteListeners.add(loginCallback);
        return this;
    }


    /**
     * Returns the in-memory token when a response is loaded, even if that token is null, and only
     * otherwise reads TokenStore. getRefreshToken follows the same rule.
     */
    public synchronized String getToken() {
        return loginResponse != null ? loginResponse.token : TokenStore.getAccessToken(getContext());
    }

    public synchronized String getRefreshToken() {
        return loginResponse != null ? loginResponse.refreshToken : TokenStore.getRefreshToken(getContext());
    }

    /**
     * Returns null whenever the "login_response" preference is empty, even if a response is held
     * in memory. When memory is empty it parses the stored JSON each time, without caching it in
     * loginResponse. Parse errors are swallowed, so the result may be null or only partly filled.
     */
    public LoginResponse getLoginResponse() {
        LoginResponse localResponse = null;

        if (!TextUtils.isEmpty(PrefsUtils.getString(getContext(), "login_response"))) {

            if (loginResponse != null) {
                localResponse = loginResponse;
            } else {
                try {
                    localResponse = JSON.parseObject(PrefsUtils.getString(getContext(), "login_response"), LoginResponse.class);

                    if (localResponse.info == null) {
                        // Rebuilds the typed info and the flat key-to-string map from rawInfo when
                        // the stored JSON lacks them.
                        localResponse.info = JSON.parseObject(localResponse.rawInfo, LoginResponse.UserInfo.class);
                    }

                    if (localResponse.infoMap == null) {
                        HashMap<String, String> infoMap = new HashMap<>();
                        JSONObject object = JSONObject.parseObject(localResponse.rawInfo);
                        for (String key : object.keySet()) {
                            infoMap.put(key, object.getString(key));
                        }
                        localResponse.infoMap = infoMap;
                    }
                } catch (Exception e) {
                }
            }
        }

        return localResponse;
    }


    public interface LoginRequiredListener {
        void onLoginRequired();
    }


    /**
     * Fills info and infoMap from rawInfo, then merges and persists through saveResponse, sets
     * memory, and writes tokens and cookies. A failed write, or any exception, triggers logout and
     * an analytics event. The analytics login call after the try block runs in every case, and its
     * own exceptions are only printed.
     */
    public synchronized void saveLoginResponse(LoginResponse response) {
        try {
            response.info = JSON.parseObject(response.rawInfo, LoginResponse.UserInfo.class);
            HashMap<String, String> infoMap = new HashMap<>();
            JSONObject object = JSONObject.parseObject(response.rawInfo);
            for (String key : object.keySet()) {
                infoMap.put(key, object.getString(key));
            }
            response.infoMap = infoMap;

            // Set after saveResponse, so the merge inside it reads the previously stored response
            // and tokens.
            boolean saved = saveResponse(response);
            loginResponse = response;

            if (!saved) {
                logout();
                commitExceptionEvent("updateUserBasicInfo", "Write userInfo failed");
            }

            // Tokens and cookies are written from loginResponse after saveResponse has merged in
            // any missing fields, so a response that arrives without tokens keeps the stored ones.
            saveTokens(loginResponse);
            saveCookies(loginResponse);

        } catch (Exception e) {
            try {
                logout();
                commitExceptionEvent("updateLoginState", e.getMessage());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        try {
            WDUT.userLogin(loginResponse.userId, loginResponse.user.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the other saveLoginResponse, but it starts from raw JSON. The "info" member
     * must be a JSON object: if it is missing or has another type, the exception path logs out.
     */
    public synchronized void saveLoginResponse(JSONObject data) {
        try {
            LoginResponse response = JSON.toJavaObject(data, LoginResponse.class);
            JSONObject info = (JSONObject) data.get("info");
            response.info = JSON.parseObject(info.toJSONString(), LoginResponse.UserInfo.class);
            // rawInfo is regenerated from the info object, so the stored response can rebuild info
            // and infoMap later in getLoginResponse.
            response.rawInfo = info.toJSONString();

            HashMap<String, String> infoMap = new HashMap<>();
            JSONObject object = JSONObject.parseObject(info.toJSONString());
            for (String key : object.keySet()) {
                infoMap.put(key, object.getString(key));
            }
            response.infoMap = infoMap;

            boolean saved = saveResponse(response);
            loginResponse = response;

            if (!saved) {
                logout();
                commitExceptionEvent("updateUserBasicInfo", "Write userInfo failed");
            }

            saveTokens(loginResponse);
            saveCookies(loginResponse);
        } catch (Exception e) {
            try {
                logout();
                commitExceptionEvent("updateLoginState", e.getMessage());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        try {
            WDUT.userLogin(loginResponse.userId, loginResponse.user.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fields left null in the new response take the stored values, e.g. a refresh that returns
     * only info keeps the saved userId, sellerId, uss, cookies and both tokens. An empty string is
     * not null, so it overwrites the stored value.
     */
    public boolean saveResponse(LoginResponse response) {
        final LoginResponse localResponse = getLoginResponse();
        if (localResponse != null) {
            if (response.userId == null && !TextUtils.isEmpty(localResponse.userId)) {
                response.userId = localResponse.userId;
            }
            if (response.sellerId == null && !TextUtils.isEmpty(localResponse.sellerId)) {
                response.sellerId = localResponse.sellerId;
            }
            if (response.refreshToken == null && !TextUtils.isEmpty(getRefreshToken())) {
                response.refreshToken = getRefreshToken();
            }
            if (response.token == null && !TextUtils.isEmpty(getToken())) {
                response.token = getToken();
            }
            if (response.uss == null && !TextUtils.isEmpty(localResponse.uss)) {
                response.uss = localResponse.uss;
            }
            if (response.cookie == null && localResponse.cookie != null) {
                response.cookie = localResponse.cookie;
            }
        }

        String saveString = JSON.toJSONString(response);

        // Listeners see the merged response before it is written, and they are notified even if
        // the write then fails.
        for (LoginStateListener loginStateListener : loginStateListeners) {
            loginStateListener.onLoginStateChanged(response);
        }

        // The return value reports whether the preference write succeeded; callers log out on
        // false.
        return PrefsUtils.putString(getContext(), "login_response", saveString);
    }

    private void saveTokens(LoginResponse loginResponse) {
        String token = loginResponse.token;
        String refreshToken = loginResponse.refreshToken;
        TokenStore.saveRefreshToken(getContext(), refreshToken);
        TokenStore.saveAccessToken(getContext(), token);
    }

    private void saveCookies(LoginResponse loginResponse) {
        final List<LoginResponse.UserCookies> cookies = loginResponse.cookie;
        CookieUtils.applyCookies(getContext(), cookies);
    }

    /**
     * Notifies state listeners, clears tokens and removes the stored response. The in-memory
     * loginResponse is left as it is; logout clears it separately first.
     */
    public void clearLogin() {
        for (LoginStateListener loginStateListener : loginStateListeners) {
            loginStateListener.onLogout();
        }

        clearTokens();
        PrefsUtils.remove(getContext(), "login_response");
    }

    public void clearTokens() {
        TokenStore.clearTokens(getContext());
    }

    /**
     * With a response in memory, both tokens must be non-empty, e.g. a token with an empty
     * refreshToken gives false. Without one the answer comes from TokenStore.
     */
    public boolean isLoggedIn() {
        return loginResponse != null ?
                !(TextUtils.isEmpty(loginResponse.refreshToken)
                        || TextUtils.isEmpty(loginResponse.token))
                : TokenStore.hasTokens(getContext());
    }

    /**
     * Returns "" when no response is stored, but may return null when a stored response has no
     * userId.
     */
    public String getUserId() {
        return getLoginResponse() == null ? "" : getLoginResponse().userId;
    }

    /**
     * Prefers the top-level sellerId. When that is empty and info exists, info.sellerId is used
     * instead. With no stored response the result is "", and otherwise it is the top-level value,
     * which may be empty or null.
     */
    public String getSellerId() {
        return getLoginResponse() != null && TextUtils.isEmpty(getLoginResponse().sellerId)
                && getLoginResponse().info != null ? getLoginResponse().info.sellerId
                : getLoginResponse() == null ? "" : getLoginResponse().sellerId;
    }

    public String getUss() {
        return getLoginResponse() == null ? "" : getLoginResponse().uss;
    }


    // 通过token刷新用户信息
    public void refreshLogin(final LoginCallback callback) {
        final boolean isLoggedIn = isLoggedIn();
        if (!isLoggedIn) {
            return;
        }

        RemoteLoginService.getInstance().getService().refreshUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    LoginResponse userLoginResponse = (LoginResponse) response;

                    userLoginResponse.info = JSON.parseObject(userLoginResponse.rawInfo, LoginResponse.UserInfo.class);
                    HashMap<String, String> infoMap = new HashMap<>();
                    JSONObject object = JSONObject.parseObject(userLoginResponse.rawInfo);
                    for (String key : object.keySet()) {
                        infoMap.put(key, object.getString(key));
                    }
                    userLoginResponse.infoMap = infoMap;

                    // On a failed write the in-memory response stays unchanged, so memory and
                    // storage keep the same older login.
                    if (!saveResponse((LoginResponse) response)) {
                        if (callback != null) {
                            callback.onLoginFailure(new Status(-1, "", ""));
                        }
                        commitExceptionEvent("updateUserBasicInfo", "Write userInfo failed");
                        return;
                    }

                    loginResponse = userLoginResponse;

                    if (callback != null) {
                        callback.onLoginSuccess((LoginResponse) response);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onLoginFailure(new Status(-1, e.getMessage(), e.getMessage()));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Status status) {
                if (callback != null) {
                    callback.onLoginFailure(status);
                }
            }
        });

    }

    /**
     * Sends an analytics event with the given name and label. If sending throws, the pair is
     * written to the debug log under "WdLogin" instead.
     */
    private void commitExceptionEvent(String errorCode, String errorAction) {
        try {
            UtEvent eventLog = new UtEvent();

            eventLog.setEventId(3111);
            eventLog.setName(errorCode);
            eventLog.setLabel(errorAction);

            WDUT.commitEvent(eventLog);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WdLogin", "commitExceptionEvent: " + errorCode + " " + errorAction);
        }
    }

    public interface LoginCallback {
        void onLoginSuccess(LoginResponse userLoginResponse);

        void onLoginFailure(Status status);
    }


    /**
     * Public, unsynchronized lists. Entries are added through the add methods, and saveResponse,
     * clearLogin and logout walk them in list order.
     */
    public List<LoginSuccessListener> loginSuccessListeners = new ArrayList<>();
    public List<LoginCompleteListener> loginCompleteListeners = new ArrayList<>();
    public List<LogoutListener> logoutListeners = new ArrayList<>();
    public List<LoginStateListener> loginStateListeners = new ArrayList<>();

    /**
     * Plain values that init copies into the manager. launchMode is kept as the string "0" or "1",
     * the form that login compares against.
     */
    public static class LoginConfig {
        public int platform = -1;
        public int theme = -1;
        public int titleResId = -1;
        public int textResId = -1;
        public boolean useSms = false;
        public boolean forceReset = false;
        public boolean showAgreement = false;
        public boolean autoLogin = false;

        private String appName;

        private String launchMode;
        private String userContract;

        public static LoginConfigBuilder getBuilder() {
            return new LoginConfigBuilder();
        }

        public static class LoginConfigBuilder {
            public int platform = -1;
            public int theme = -1;
            public int titleResId = -1;
            public int textResId = -1;
            public boolean useSms = false;
            public boolean forceReset = false;
            public boolean showAgreement = false;
            public boolean autoLogin = false;

            private String appName;
            private int launchMode;
            private String userContract;

            public LoginConfigBuilder setUserContract(String userContract) {
                this.userContract = userContract;
                return this;
            }

            public LoginConfigBuilder setAppName(String appName) {
                this.appName = appName;
                return this;
            }

            public LoginConfigBuilder setAutoLogin(boolean autoLogin) {
                this.autoLogin = autoLogin;
                return this;
            }

            /**
             * Any launchMode other than 0 or 1 becomes "0", e.g. 2 gives "0", 1 gives "1" and the
             * default 0 gives "0".
             */
            public LoginConfig build() {
                LoginConfig loginConfig = new LoginConfig();
                loginConfig.platform = platform;
                loginConfig.theme = theme;
                loginConfig.titleResId = titleResId;
                loginConfig.textResId = textResId;
                loginConfig.appName = appName;
                loginConfig.useSms = useSms;
                loginConfig.forceReset = forceReset;
                loginConfig.showAgreement = showAgreement;
                loginConfig.autoLogin = autoLogin;
                if (launchMode == 0 || launchMode == 1) {
                    loginConfig.launchMode = String.valueOf(launchMode);
                } else {
                    loginConfig.launchMode = "0";
                }
                loginConfig.userContract = userContract;
                return loginConfig;
            }
        }
    }
}
