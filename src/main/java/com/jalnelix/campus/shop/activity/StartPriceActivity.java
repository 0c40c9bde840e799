/*
 * Lets the seller edit the minimum order amount for delivery, prefilled from the page's "price"
 * URL parameter. The finish button checks that the input is non-empty and within 0 to 9999, then
 * sends it with setStartDeliveryPrice. On a true reply it returns RESULT_OK with the price as a
 * string extra. The edited flag, set by the text watcher, decides whether back and navigation show
 * dialog 100000 instead of leaving at once.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.campus.base.util.ToastUtil;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.model.request.SetStartDeliveryPriceRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

/**
 * 配送门槛设置页
 *
 */
public class StartPriceActivity extends ShopBaseActivity implements TextWatcher, View.OnClickListener {

    private EditText priceEdit;
    private Button finishButton;

    /**
     * Becomes true on the first text change after setup and is never reset.
     */
    private boolean edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_start_price);
        bindViews();
        setupPriceInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (priceEdit != null) {
            // Detaches the watcher that setupPriceInput registered on this activity.
            priceEdit.removeTextChangedListener(this);
        }
    }

    private void bindViews() {
        priceEdit = (EditText) findViewById(R.id.wdc_shop_price_edit);
        finishButton = (Button) findViewById(R.id.wdc_shop_finish);
    }

    private void setupPriceInput() {
        String priceStr = getUrlParam("price");
        // The text is set before the watcher is added, so the prefilled price does not count as an
        // edit.
        priceEdit.setText(TextUtils.isEmpty(priceStr) ? "" : priceStr);
        priceEdit.setSelection(priceEdit.length());
        priceEdit.addTextChangedListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_shop_start_price_title);
    }

    private void submitPrice() {
        String priceStr = priceEdit.getText().toString();
        if (TextUtils.isEmpty(priceStr)) {
            ToastUtil.makeText(StartPriceActivity.this, getString(R.string.wdc_shop_start_price_empty),Toast.LENGTH_SHORT).show();
            return;
        }

        // parseInt comes from the base class. The range check below rejects values such as 10000
        // or -5 with the same error toast, while 0 and 9999 pass.
        int price = parseInt(priceStr);
        if (price < 0 || price > 9999) {
            ToastUtil.makeText(StartPriceActivity.this, getString(R.string.wdc_shop_start_price_error),Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog is dismissed in both callbacks.
        showLoadingDialog();
        SetStartDeliveryPriceRequest request = new SetStartDeliveryPriceRequest();
        request.startDeliveryPrice = price;
        api.setStartDeliveryPrice(request, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean value) {
                dismissLoadingDialog();
                if (value) {
                    Toast.makeText(StartPriceActivity.this, R.string.wdc_shop_tip_start_price_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The caller receives the value as the "price" extra in String form, for
                    // example "15" for 15.
                    intent.putExtra("price", String.valueOf(price));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A false reply keeps the page open so the seller can submit again.
                    Toast.makeText(StartPriceActivity.this, R.string.wdc_shop_tip_start_price_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                dismissLoadingDialog();
                Toast.makeText(StartPriceActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean isConfirmBlocked() {
        // Finishes the page, dropping any unsaved edits, and returns false.
        finish();
        return false;
    }

    @Override
    public boolean isCancelBlocked() {
        return false;
    }

    @Override
    protected boolean onNavigationClick(View view) {
        // With unsaved edits the navigation click is consumed and the dialog opens; otherwise the
        // base class handles the click.
        if (edited) {
            showDialog(100000);
            return true;
        } else {
            return super.onNavigationClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (edited) {
            showDialog(100000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        edited = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wdc_shop_finish) {
            // The click is tracked after submitPrice returns, whether or not validation passed and
            // whether or not the request has finished.
            submitPrice();
            UtTracker.trackClick("Shop_StartingPrice_OK_Click");
        }
    }
}
