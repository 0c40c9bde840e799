/*
 * Launch screen that asks for permissions, then shows the splash image after a delay and routes
 * the user onward. Splash finish and splash click pass through one gate: login when signed out,
 * then shop verification, then shop setup, and only then home or the clicked URL, after which the
 * screen finishes. Results from login and shop setup re-enter that gate, and a broadcast from a
 * cancelled permission dialog closes the screen.
 */
package com.jalnelix.campus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.koudai.compat.permission.PermissionCallback;
import com.koudai.compat.permission.PermissionHelper;
import com.jalnelix.android.lib.splash.SplashImageView;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.optimize.launch.WDLaunchActivity;

import java.lang.ref.WeakReference;

public class SplashActivity extends WDLaunchActivity implements PermissionCallback, SplashImageView.OnSplashListener{

    /**
     * Request code for login; onActivityResult handles its OK result by re-running the gate.
     */
    private static final int REQUEST_LOGIN = 0x2710;

    /**
     * Request code for shop setup; an OK result sets shopCreated before the gate runs again.
     */
    private static final int REQUEST_SHOP = 0x2711;

    SplashImageView splashImage;
    /**
     * The clicked splash URL, kept so that an OK result from login or shop setup resumes navigate
     * to it instead of opening home.
     */
    private String pendingUrl;

    private static final int SPLASH_DELAY_MS = 2000;
    /**
     * Set once shop setup returns OK. needsShopSetup then returns false at once, and the flag is
     * passed on to home.
     */
    private boolean shopCreated;

    @Override
    public void onSplashClick(View clickView, String url) {
        // An empty URL behaves like the splash finishing.
        if (TextUtils.isEmpty(url)) {
            enterMain();
        } else {
            pendingUrl = url;
            navigate(pendingUrl);
        }
    }

    @Override
    public void onSplashFinish() {
        enterMain();
    }

    private CancelReceiver cancelReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen with a stable layout only above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_splash);

        splashImage = (SplashImageView) findViewById(R.id.splash_image_view);
        splashImage.setOnSplashListener(this);

        //监听权限无法正常授予的情况
        cancelReceiver = new CancelReceiver(this);
        // Unregistered in onDestroy. A cancelled permission settings dialog finishes this
        // activity. From API 33 a receiver states whether other apps may reach it (required on 34+).
        IntentFilter cancelFilter = new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_CANCEL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, cancelFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, cancelFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The splash starts only from onPermissionsGranted.
        PermissionHelper.requestPermissions(this, this);
    }


    @Override
    public void onPermissionsGranted() {
        // On a first start the Application found the permissions missing and ran no launch work.
        if (getApplication() instanceof WDCampusApplication) {
            ((WDCampusApplication) getApplication()).onPermissionsGranted();
        }
        // Starts the splash 2000 ms after the grant, posted on the image view.
        splashImage.postDelayed(new LaunchRunnable() {
            @Override
            public void execute() {
                splashImage.startSplash();
            }
        }, SPLASH_DELAY_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void navigate(String url) {
        // Each check that returns true has already opened its own screen, so this call stops
        // there; the gate runs again from onActivityResult.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().login(SplashActivity.this, REQUEST_LOGIN);
        } else {
            if (!needsShopVerify()) {
                if (!needsShopSetup()) {
                    UrlRouter.openUrl(this, url);
                    // Applies the router's enter and exit animations before finishing.
                    overridePendingTransition(UrlRouter.TRANSITION_ANIMATIONS[0], UrlRouter.TRANSITION_ANIMATIONS[1]);
                    finish();
                }
            }
        }
    }

    private void enterMain() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().login(SplashActivity.this, REQUEST_LOGIN);
        } else {
            if (!needsShopVerify()) {
                if (!needsShopSetup()) {
                    UrlRouter.openHome(this, "newCreate", shopCreated);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cancelReceiver);
    }

    private boolean needsShopVerify() {
        // Reads shopVerified from the login preferences, default false. When it is unset,
        // verification is opened and true tells the caller to stop.
        if (!LoginUtil.getPreference(this).getBoolean("shopVerified", false)) {
            UrlRouter.openShopVerify(this);
            return true;
        } else {
            return false;
        }
    }

    private boolean needsShopSetup() {
        // A shop created in this session skips the check at once.
        if (shopCreated) {
            return false;
        }
        try {
            LoginResponse loginResponse = LoginManager.getInstance().getLoginResponse();
            // Setup is needed when isShop is "false" or shopName is empty. A missing response or
            // isShop key throws, and the catch below also opens setup.
            if (loginResponse.infoMap.get("isShop").equals("false") || TextUtils.isEmpty(loginResponse.info.shopName)) {
                UrlRouter.openShopSetup(this, REQUEST_SHOP);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            UrlRouter.openShopSetup(this, REQUEST_SHOP);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from login or shop setup, ends the splash. An OK result resumes the
        // pending URL if one is set, or else home.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SHOP) {
                shopCreated = true;
            }
            if (pendingUrl != null && pendingUrl.length() > 0) {
                navigate(pendingUrl);
            } else {
                enterMain();
            }
        } else {
            finish();
        }
    }

    /**
     * Holds the activity weakly, so the registered receiver does not keep a destroyed activity
     * alive; it finishes the activity only while it is still referenced.
     */
    private static final class CancelReceiver extends BroadcastReceiver {

        public WeakReference<SplashActivity> activityRef;

        public CancelReceiver(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalnelix.permission.SETTING_DIALOG_CANCEL".equals(action)) {
                if (activityRef.get() != null) {
                    activityRef.get().finish();
                }
            }
        }
    }
}
