/*
 * Lets the shop set a delivery price. The field is pre-filled from the "price" URL parameter, and
 * the finish button checks the text and sends it to the server. When the server answers true, the
 * accepted text goes back to the caller as the "price" extra. A text watcher raises the edited
 * flag, so leaving by back or navigation opens a dialog instead of closing at once, and confirming
 * that dialog finishes without saving.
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
import com.jalnelix.campus.shop.vap.model.request.SetDeliveryPriceRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

import java.math.BigDecimal;

public class DeliverPriceActivity extends ShopBaseActivity
    implements TextWatcher, View.OnClickListener {
  private EditText priceEdit;
  private Button finishButton;

  /**
   * Becomes true on the first text change after initData attaches the watcher and is never reset,
   * so undoing an edit still counts as edited.
   */
  private boolean edited;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdc_shop_ac_deliver_price);
    initViews();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (priceEdit != null) {
      priceEdit.removeTextChangedListener(this);
    }
  }

  private void initViews() {
    priceEdit = (EditText) findViewById(R.id.wdc_shop_price_edit);
    finishButton = (Button) findViewById(R.id.wdc_shop_finish);
  }

  private void initData() {
    String deliverPrice = getUrlParam("price");
    priceEdit.setText(TextUtils.isEmpty(deliverPrice) ? "" : deliverPrice);
    // Puts the cursor after the last character, so typing appends to the pre-filled price.
    priceEdit.setSelection(priceEdit.length());
    // The watcher is attached only after setText, so pre-filling the stored price does not mark
    // the screen as edited.
    priceEdit.addTextChangedListener(this);
    finishButton.setOnClickListener(this);
  }

  @Override
  protected String getTitleText() {
    return getString(R.string.wdc_shop_deliver_price);
  }

  private void submitPrice() {
    String priceText = priceEdit.getText().toString();
    if (TextUtils.isEmpty(priceText)) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_deliver_price_empty), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // The range is checked on the float, from 0 to 20 inclusive: "0" and "20" pass, while "20.5"
    // gets the error toast.
    final float deliveryPrice = parseFloat(priceText);
    if (deliveryPrice < 0 || deliveryPrice > 20) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_deliver_price_error), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // The scale comes from the typed decimal places: "3.10" has scale 2 and passes, while "3.125"
    // has scale 3 and is rejected.
    BigDecimal value = new BigDecimal(priceText);
    if (value.scale() > 2) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_deliver_price_error), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    showLoadingDialog();
    SetDeliveryPriceRequest request = new SetDeliveryPriceRequest();
    request.deliveryPrice = deliveryPrice;
    api.setDeliveryPrice(request, new SafeApiCallback<Boolean>(this) {
      @Override
      public void onSuccess(Boolean aBoolean) {
        dismissLoadingDialog();
        if (aBoolean) {
          Toast.makeText(DeliverPriceActivity.this, R.string.wdc_shop_tip_deliver_price_success,
              Toast.LENGTH_SHORT)
              .show();
          Intent intent = new Intent();
          // BigDecimal's string keeps the typed scale, so "3.10" comes back as "3.10" rather than
          // the float's "3.1".
          intent.putExtra("price", String.valueOf(value));
          setResult(RESULT_OK, intent);
          finish();
        } else {
          Toast.makeText(DeliverPriceActivity.this, R.string.wdc_shop_tip_deliver_price_fail,
              Toast.LENGTH_SHORT)
              .show();
        }
      }

      @Override
      public void onFailure(Status status, VapException ex) {
        dismissLoadingDialog();
        Toast.makeText(DeliverPriceActivity.this, status.getDescription(), Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  /**
   * Confirming the leave dialog closes the screen and drops the text that was never sent.
   */
  @Override
  public boolean isConfirmBlocked() {
    finish();
    return false;
  }

  @Override
  public boolean isCancelBlocked() {
    return false;
  }

  @Override
  protected boolean onNavigationClick(View v) {
    if (edited) {
      showDialog(100000);
      return true;
    } else {
      return super.onNavigationClick(v);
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
  public void onClick(View v) {
    if (v.getId() == R.id.wdc_shop_finish) {
      submitPrice();
      // The click is tracked after submitPrice returns, whether the price was sent or rejected.
      UtTracker.trackClick("Shop_Freight_OK_Click");
    }
  }

}
