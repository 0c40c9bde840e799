/*
 * Runs the app's startup work as a LaunchListener, reached through one shared instance from
 * getInstance. init sets up config center, network, patch update, DNS, statistics, security,
 * images, login, splash and push in a fixed order. It then creates the module classes named in
 * resources and forwards app create, foreground, background and destroy events to them.
 * initDelayed starts later services and sharing, and the two async phases do nothing.
 */
package com.jalnelix.campus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.koudai.compat.BaseApplication;
import com.koudai.compat.KDApplication;
import com.koudai.env.EnvController;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelix.android.lib.pt.WDPT;
import com.jalnelix.android.lib.splash.SplashManager;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.campus.base.AppLifeCycle;
import com.jalnelix.campus.base.config.WDCampusConfig;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.push.PushUtils;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.e.LoginSuccessListener;
import com.jalnelix.login.e.LogoutListener;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.optimize.launch.listener.LaunchListener;
import com.jalnelix.securelauncher.SecureLauncher;
import com.jalnelix.vap.android.Status;
import com.jalnelix.wdupdate.lib.UpdateManager;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.VapConfig;
import com.qualator.phoenix.PhoenixManager;
import com.qualator.share.util.SocialShareUtil;
import com.qualator.tinker.monitor.AdapterRegistrar;
import com.qualator.tinker.update.UpdateDispatcher;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.ImageLibOptions;

import java.util.ArrayList;
import java.util.List;

public class CampusLauncher implements LaunchListener {

    /**
     * Monitor for the second, locked check in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * volatile so a thread passing the unlocked check sees a fully constructed instance.
     */
    private static volatile CampusLauncher instance;

    private static boolean enabled = true;

    /**
     * Filled by loadLifeCycleModules and read by the app state listener; entries are only ever
     * added, never removed.
     */
    private List<AppLifeCycle> lifeCycles = new ArrayList<>();

    /**
     * Private so instances come only through getInstance.
     */
    private CampusLauncher() {

    }

    /**
     * 基于双重校验模式的单例模式
     * @return CampusLauncher实例
     */
    public static CampusLauncher getInstance() {
        // The unlocked check skips locking once the instance exists; the check inside the lock
        // stops two racing threads from each building one.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new CampusLauncher();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        // Lifecycle modules load last, so their onAppCreate runs after every service above has
        // been set up.
        initConfigCenter(application);
        initVap(application);
        AdapterRegistrar.registerAdapterReceiver(application);
        UpdateDispatcher.triggerUpdate(application);
        initHttpDns(application);
        initStatistics(application);
        initSecureLauncher(application);
        initImageLoader(application);
        initLogin(application);
        initSplash(application);
        PushUtils.registerPush(application);
        loadLifeCycleModules(application);
    }

    private void initSplash(Application application) {
        // The splash theme code comes from the campus config for this application.
        SplashManager.init(application, WDCampusConfig.getSplashThemeCode(application));
    }

    private void initLogin(Application application) {
        // Holds the app name and the user-agreement address that init below receives.
        LoginManager.LoginConfig.LoginConfigBuilder builder = LoginManager.LoginConfig.getBuilder()
                .setAppName("campus").setUserContract("https://static.example/agreement.html");

        // Theme resources and both listeners are registered on the chain before init gets the
        // built config. On login success the response is saved and its user id is tagged on crash
        // reports; on logout the saved login is cleared.
        LoginManager.getInstance().setThemeResource("toolbar_textSize", 20).setThemeResource("login_background", R.drawable.wdc_app_login_btn_bg)
                .setThemeResource("app_logo", R.drawable.wdc_app_login_logo).addLoginCallback(new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(LoginResponse result) {
                LoginUtil.saveLoginResponse(result);
                setCrashUserId(result);
            }

        }).addLogoutListener(new LogoutListener() {
            @Override
            public void onLogout() {
                LoginUtil.clearLogin();
            }
        }).init(
                application, builder.build()
        );

        // Right after init, asks the login manager to refresh the stored login; both callbacks are
        // empty, so the result is not acted on here.
        LoginManager.getInstance().refreshLogin(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResponse info) {

            }

            @Override
            public void onLoginFailure(Status status) {

            }
        });
    }

    /**
     * Failures while tagging the crash reporter are printed and swallowed, so they cannot break
     * the login success callback.
     */
    private static void setCrashUserId(LoginResponse response) {
        try {
            CrashReport.setUserId(response.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initImageLoader(Application application) {
        WDCampusConfig.WDImageConfig.AndroidImageConfig config = WDCampusConfig.getImageConfig(application).android;
        // A missing android block falls back to a default-constructed one, so the field reads
        // below do not fail on null.
        if (null == config) config = new WDCampusConfig.WDImageConfig.AndroidImageConfig();
        String webp = null;
        // WebP is requested only above API 16 and only when webpFormat is 1: API 21 with
        // webpFormat 1 gives "webp", while API 16 leaves the format null. clientType 1 turns on
        // the client-type option.
        if (Build.VERSION.SDK_INT > 16) {
            webp = config.webpFormat == 1 ? "webp" : null;
        }

        ImageLibOptions options = ImageLibOptions.newBuilder().setCacheName("wdcampus").setDebug(false)
                .setImageFormat(webp).setClientTypeEnabled(config.clientType == 1).build();
        ImageConfig.getInstance().init(application, options);
    }

    private void initHttpDns(Application application) {
        WDCampusConfig.HttpDnsConfig config = WDCampusConfig.getHttpDnsConfig(application);
        // The DNS core is initialised before the config's enable and expired-cache flags are
        // applied, and preloading comes only after both are set.
        CoreDNS.getInstance().init(application, false);
        CoreDNS.getInstance().setEnableHttpDns(config.enable);
        CoreDNS.getInstance().setUseExpiredCache(config.ttlExpired);
        CoreDNS.getInstance().preLoadAll();
    }

    private void initConfigCenter(Context context) {
        ConfigCenter.getInstance().init(context);
    }

    private void initStatistics(Application application) {
        // Statistics are set up from an application-bound configuration that carries the app key.
        StatConfiguration configuration = new StatConfiguration.Builder(application)
                .setAppKey("YOUR_STAT_APP_KEY")
                .build();

        WDPT.init(configuration);
    }

    private static void initVap(Application application) {
        WDCampusConfig.VapConfig config = WDCampusConfig.getVapConfig(application);
        if (EnvController.getInstance(application).getEnv() == EnvController.Env.Daily) {
        }
        // VAP is built disabled. Signature, HTTP DNS, retry and DNS cache are switched on, while
        // HPack follows the config's hPack flag and the cache follows webViewIntercept.
        VapConfig.Builder builder = VapConfig.builder()
                .setEnabled(false)
                .setSignatureEnabled(true)
                .setHttpDnsEnabled(true)
                .setRetryEnabled(true)
                .setSignatureCode(201962120)
                .setHPackEnabled(config.hPack)
                .setDnsCacheEnabled(true)
                .setCacheEnabled(config.webViewIntercept)
                .setVerbose(false);
        VapManager.getInstance().init(application, builder.build());
    }

    /**
     * Public, unlike the other setup steps; the secure launcher is set up with debug off.
     */
    public void initSecureLauncher(Context context) {
        SecureLauncher.init(context, SecureLauncher.builder().setDebug(false));
    }

    /**
     * Called only from initDelayed. The resource array passes the dialog and view layouts, then
     * platform icons, in a fixed order. Any exception, including a ClassCastException if the logo
     * drawable is not a BitmapDrawable, is printed and swallowed, so sharing stays uninitialised
     * without stopping the delayed phase.
     */
    private void initShare(Application application) {
        try {
            SocialShareUtil.init(
                    application,
                    (BitmapDrawable) application.getResources().getDrawable(R.drawable.wdc_base_logo),
                    "YOUR_SHARE_APP_ID",
                    "YOUR_WECHAT_APP_ID",
                    "",
                    new int[]{
                            R.layout.share_dialog_wdb,
                            R.layout.share_view_wdb,
                            R.drawable.share_icon_sina,
                            R.drawable.share_icon_weixin,
                            R.drawable.share_icon_weixin_friend,
                            R.drawable.share_qq,
                            R.drawable.share_icon_qzone}
            );
            SocialShareUtil.setBackground(R.drawable.share_transparent);
            SocialShareUtil.setDestinations(new int[]{4, 5, 3, 2});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The async phase has no work.
     */
    @Override
    public void initAsync(Application application) {

    }

    @Override
    public void initDelayed(Application application) {
        // Runs after startup: starts the Phoenix manager, the update manager and sharing.
        PhoenixManager.getInstance(application).start();
        UpdateManager.getInstance().init(application);
        initShare(application);
    }

    @Override
    public void initDelayedAsync(Application application) {
    }

    private void loadLifeCycleModules(Application application) {
        // Each entry is a meta-data key. Its manifest value is a class name, which is loaded by
        // reflection and created with its no-arg constructor.
        String[] ls = application.getResources().getStringArray(R.array.campus_module_list);
        if (null != ls && ls.length > 0) {
            for (String path : ls) {
                // Empty entries are skipped.
                if (!TextUtils.isEmpty(path)) {
                    String clsName;
                    try {
                        // Meta-data is fetched again for each key. A missing package, class or
                        // accessible no-arg constructor is printed and only that entry is skipped;
                        // the others still load.
                        ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                        clsName = info.metaData.getString(path);
                        if (!TextUtils.isEmpty(clsName)) {
                            Class<?> cls = Class.forName(clsName);
                            if (null != cls) {
                                Object o = cls.newInstance();
                                // Objects that are not AppLifeCycle are dropped. Each kept module
                                // gets onAppCreate at once, in list order.
                                if (null != o && o instanceof AppLifeCycle) {
                                    AppLifeCycle appLifeCycle = (AppLifeCycle) o;
                                    lifeCycles.add(appLifeCycle);
                                    appLifeCycle.onAppCreate(application);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The state listener is attached only when the array is non-empty and the application
            // is a KDApplication, even if no module was created.
            if (null != application && application instanceof KDApplication) {
                final KDApplication bApp = (KDApplication) application;
                ((KDApplication) application).addAppStateListener(new BaseApplication.AppStateListener() {
                    @Override
                    public void onCreate(Activity activity) {

                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // Every module gets onAppDestroy, then the listener removes itself, so
                        // later state changes no longer reach any module.
                        if (lifeCycles.size() > 0) {
                            for (AppLifeCycle ls : lifeCycles) {
                                ls.onAppDestroy(activity.getApplication());
                            }
                        }
                        bApp.removeAppStateListener(this);
                    }

                    @Override
                    public void onForeground(Activity activity) {
                        // Broadcasts life_status false inside this package, then gives every
                        // module onAppStart.
                        activity.sendBroadcast(new Intent("com.qualator.APP_LIFE_CYCLE").setPackage(activity.getPackageName()).putExtra("life_status", false));
                        if (lifeCycles.size() > 0) {
                            for (AppLifeCycle ls : lifeCycles) {
                                ls.onAppStart(activity.getApplication());
                            }
                        }
                    }

                    @Override
                    public void onBackground(Activity activity) {
                        // Lets TinkerBroadcastReceiver end the app in the background after a patch change.
                        activity.sendBroadcast(new Intent("com.qualator.APP_LIFE_CYCLE").setPackage(activity.getPackageName()).putExtra("life_status", true));
                        // Modules get onAppStop only after the broadcast with life_status true.
                        if (lifeCycles.size() > 0) {
                            for (AppLifeCycle ls : lifeCycles) {
                                ls.onAppStop(activity.getApplication());
                            }
                        }
                    }
                });
            }
        }
    }
}
