package com.jalnelix.campus.shop.activity;

import android.app.Dialog;
import android.view.View;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.dialog.ConfirmDialog;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapManager;

/**
 * Base of the shop screens: the shop API, error views, routes and the confirm dialog 100000.
 * A clickable view names the screen it opens by its tag (a route path such as "shop/notice").
 */
public class ShopBaseActivity extends WDCampusMutiStatusBaseActivity implements ConfirmDialog.ConfirmListener {

    protected ShopApi api = VapManager.getInstance().getService(ShopApi.class);

    /**
     * Network failures (-100000) show the network view, all others the system view.
     */
    protected void handleError(Status status) {
        if (status != null && status.getCode() == -100000) {
            showNetworkError();
        } else {
            showSystemError();
        }
    }

    private static String routeOf(View v, Object... args) {
        Object path = v == null ? null : v.getTag();
        return path == null ? null : UrlRouter.buildUrlWithArgs(String.valueOf(path), args);
    }

    public void route(View v) {
        routeWithArgs(v);
    }

    public void routeWithArgs(View v, Object... args) {
        String url = routeOf(v, args);
        if (url != null) {
            UrlRouter.openUrl(this, url);
        }
    }

    public void routeForResult(View v, int requestCode) {
        routeForResultWithArgs(v, requestCode);
    }

    public void routeForResultWithArgs(View v, int requestCode, Object... args) {
        String url = routeOf(v, args);
        if (url != null) {
            UrlRouter.openUrlWithCode(this, url, requestCode);
        }
    }

    protected boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /** -1 when the text is no whole number. */
    protected int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** -1 when the text is no number. */
    protected float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 100000) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setListener(this);
            setupExitDialog(dialog);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * The leave-without-saving question; screens asking something else override it.
     */
    protected void setupExitDialog(ConfirmDialog dialog) {
        dialog.setContentText(getString(R.string.wdc_shop_exit_tip));
        dialog.setCancelText(getString(R.string.wdc_shop_cancel));
    }

    @Override
    public boolean isConfirmBlocked() {
        return false;
    }

    @Override
    public boolean isCancelBlocked() {
        return false;
    }
}
