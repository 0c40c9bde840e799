/*
 * Shows the shop-opening page and picks one of four panels (welcome, waiting, passed, failed) from
 * the server's application status, which is fetched again on every resume and on retry. A status
 * code outside 0 to 3, or a true reply to the open-campus call, records "shopVerified" in the
 * login preferences and goes through finishVerify. finishVerify first checks that the login info
 * has a sellerId and a shopName; if it does not, it opens profile setup with request 10001 and
 * stays on this page. A RESULT_OK for 10001 sets pendingVerify, which skips that check so the home
 * page opens with "newCreate" true; any other result for 10001 closes the page.
 */
package com.jalnelix.campus.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.koudai.compat.BaseApplication;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetApplyStatusResponse;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.lang.ref.WeakReference;

/**
 * 小店开通页面
 *
 */
public class ShopVerifyActivity extends ShopBaseActivity implements View.OnClickListener{
    /**
     * Panel containers; each show*View method makes exactly one of them visible and hides the
     * other three.
     */
    private LinearLayout welcomeLayout;
    private LinearLayout waitingLayout;
    private LinearLayout passLayout;
    private LinearLayout failLayout;

    private Button commitButton;
    private Button recommitButton;
    private Button openCampusButton;

    /**
     * Set only when profile setup returns RESULT_OK; while it is true, needsProfileSetup skips its
     * login check, and finishVerify clears it once the home page has been opened.
     */
    private boolean pendingVerify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_verify);

        // Finishes every activity in the application's activity list whose class is not this one,
        // so this page is left as the only such screen.
        closeOtherActivities();

        welcomeLayout = (LinearLayout) findViewById(R.id.welcome);
        waitingLayout = (LinearLayout) findViewById(R.id.waiting);
        passLayout = (LinearLayout) findViewById(R.id.pass);
        failLayout = (LinearLayout) findViewById(R.id.fail);

        commitButton = (Button) findViewById(R.id.commit_verify);
        commitButton.setOnClickListener(this);

        recommitButton = (Button) findViewById(R.id.recommit_verify);
        recommitButton.setOnClickListener(this);

        openCampusButton = (Button) findViewById(R.id.open_campus);
        openCampusButton.setOnClickListener(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for an existing instance clears the other activities too, just as onCreate
        // does.
        closeOtherActivities();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the panel every time the page comes back
        // to the foreground.
        loadApplyStatus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.open_campus) {
            checkCampusOpen();
        } else if (view.getId() == R.id.commit_verify) {
            // Starts the submission route from the commit button with request code 222 and the
            // argument unVerified=true.
            routeForResultWithArgs(commitButton, 222, "unVerified","true");
        } else if (view.getId() == R.id.recommit_verify) {
            // 已经提交过资料
            routeForResultWithArgs(commitButton, 222, "unVerified","true");
        }
    }

    /**
     * 获取资质审核状态，决定显示哪个界面
     */
    private void loadApplyStatus() {
        // The empty state stays up until the callback swaps in content or an error view.
        showEmpty();
        VapManager.getInstance().getService(ShopApi.class).getApplyStatus(ShopApi.LOCK, new SafeApiCallback<GetApplyStatusResponse>(this) {
            @Override
            public void onSuccess(GetApplyStatusResponse response) {
                // A null response leaves the empty state in place.
                if (response != null) {
                    showStatus(response.applyCode, response.desc);
                    showContent();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // Status code -100000 gets the network-error view, and any other failure gets the
                // system-error view; onRetryClick reloads the status.
                if (status.getCode() == -100000) {
                    showNetworkError();
                } else {
                    showSystemError();
                }
            }
        });
    }

    /**
     * 开通校园小店
     */
    private void checkCampusOpen() {
        VapManager.getInstance().getService(ShopApi.class).openCampusShop(ShopApi.LOCK, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean response) {
                // Only a true reply records shopVerified and continues. A false reply and a
                // failure both show the same retry toast and leave the page open.
                if (response) {
                    LoginUtil.getPreference(ShopVerifyActivity.this).putBoolean("shopVerified", true);
                    finishVerify();
                } else {
                    Toast.makeText(ShopVerifyActivity.this, "网络开小差，请点击重试~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                Toast.makeText(ShopVerifyActivity.this, "网络开小差，请点击重试~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps applyCode to a panel. For example, 2 shows the failed panel and toasts desc, while 4 or
     * -1 is treated as already verified and leaves through finishVerify.
     */
    private void showStatus(int applyCode, String desc) {
        // 0：未申请;1：审核中；2：未通过；3：通过
        if (applyCode == 0) {
            showWelcomeView();
        } else if (applyCode == 1) {
            showWaitingView();
        } else if (applyCode == 3) {
            showPassView();
        } else if (applyCode == 2) {
            showFailView(desc);
        } else {
            LoginUtil.getPreference(this).putBoolean("shopVerified", true);
            finishVerify();
        }
    }

    private void showWelcomeView() {
        welcomeLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        passLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    private void showWaitingView() {
        welcomeLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        passLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    private void showPassView() {
        welcomeLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        passLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
    }

    private void showFailView(String desc) {
        welcomeLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        passLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);

        // The rejection reason is toasted only when the server sent a non-empty desc.
        if (!TextUtils.isEmpty(desc)) {
            Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRetryClick(View view, int errno) {
        super.onRetryClick(view, errno);
        // Retrying from an error view runs the same status request again.
        loadApplyStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                pendingVerify = true;
                finishVerify();
            }
        } else if (requestCode == 10001) {
            // Leaving profile setup without RESULT_OK closes this page rather than showing a
            // panel.
            finish();
        }
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 关掉其他界面
     */
    private void closeOtherActivities() {
        // Each entry is a weak reference; the class comparison keeps instances of this same
        // activity and finishes the rest.
        for (WeakReference<Activity> activity : ((BaseApplication) getApplication()).getActivities()) {
            if (!activity.get().getClass().equals(this.getClass())) {
                activity.get().finish();
            }
        }
    }

    /**
     * Returns true when the caller must stay on this page. An empty sellerId or shopName opens
     * profile setup with request 10001, as does any exception while reading the login info.
     */
    private boolean needsProfileSetup() {
        boolean result = false;
        // Once profile setup has succeeded, the check is skipped and the result stays false, so
        // finishVerify goes straight on to the home page.
        if (!pendingVerify) {
            try {
                LoginResponse.UserInfo user = LoginManager.getInstance().getLoginResponse().info;
                if (TextUtils.isEmpty(user.sellerId) || TextUtils.isEmpty(user.shopName)) {
                    result = true;
                    UrlRouter.openProfileSetup(this, 10001);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = true;
                UrlRouter.openProfileSetup(this, 10001);
            }
        }
        return result;
    }

    private void finishVerify() {
        if (!needsProfileSetup()) {
            // Passes pendingVerify as the newCreate flag. It is true right after profile setup and
            // false when the user already had a seller profile; the flag is then cleared before
            // finishing.
            UrlRouter.openHome(ShopVerifyActivity.this, "newCreate", Boolean.valueOf(pendingVerify));
            pendingVerify = false;
            finish();
        }
    }
}
