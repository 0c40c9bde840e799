/*
 * Shows one switch for the shop's arrive-pay setting and lets the server decide each change. The
 * starting state comes from the "enable" URL parameter. Each click asks the server for the
 * opposite of what the switch shows, and the switch flips only when the server answers true.
 * Leaving by the back key or the navigation button returns the switch's current state to the
 * caller.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.model.request.SetArrivePayRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

/**
 * 货到付款Activity
 */
public class ArrivePayActivity extends ShopBaseActivity implements View.OnClickListener {

    private Button switchButton;
    /**
     * Last state the server accepted; updateSwitch copies it into the button's tag, and onUpdate
     * and finishWithResult read that tag.
     */
    private boolean enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_arrivepay);
        initView();
        loadEnabledState();
    }

    private void initView() {
        switchButton = (Button) findViewById(R.id.shop_arrive_pay_switch);
        switchButton.setOnClickListener(this);
    }

    private void loadEnabledState() {
        // Runs once, at create: a return to this screen keeps the state the server last confirmed.
        enabled = parseBoolean(getUrlParam("enable"));
        updateSwitch(enabled);
    }

    /**
     * The tag holds a Boolean that later casts unbox, so this must run before any click or exit;
     * loadEnabledState does that from onCreate.
     */
    private void updateSwitch(boolean enable) {
        if (enable) {
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.wdc_shop_on));
        } else {
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.wdc_shop_off));
        }
        switchButton.setTag(enable);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_shop_arrivepay_title);
    }

    @Override
    protected boolean onNavigationClick(View v) {
        finishWithResult();
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // RESULT_OK is sent even when nothing changed, so the caller always gets the state shown
        // when the user left.
        intent.putExtra("enable", (boolean) switchButton.getTag());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        onUpdate();
    }

    private void onUpdate() {
        showLoadingDialog();
        SetArrivePayRequest request = new SetArrivePayRequest();
        // The request asks for the inverse of the shown state: a switch showing on (tag true)
        // sends arrivePay false.
        request.arrivePay = !(boolean) switchButton.getTag();
        api.setArrivePay(request, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean result) {
                dismissLoadingDialog();
                // A false result means the server refused the change, so the state and switch stay
                // as they were.
                if (result) {
                    enabled = !enabled;
                    updateSwitch(enabled);
                    Toast.makeText(ArrivePayActivity.this, R.string.wdc_shop_tip_arrive_pay_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ArrivePayActivity.this, R.string.wdc_shop_tip_arrive_pay_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                dismissLoadingDialog();
                Toast.makeText(ArrivePayActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
