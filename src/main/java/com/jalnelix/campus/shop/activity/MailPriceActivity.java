/*
 * Edits or removes the shop's free-delivery price. The "price" URL parameter pre-fills the field;
 * the finish button checks the text and sends it, and the delete button clears the setting on the
 * server. Both finish with an OK result once the server answers true, and only the submit carries
 * the accepted text as "price". Text changes raise the edited flag, which makes back and
 * navigation open a dialog whose confirm leaves without saving. A help menu item opens a URL taken
 * from resources.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.ToastUtil;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.request.SetFreeDeliveryPriceRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

import java.math.BigDecimal;

public class MailPriceActivity extends ShopBaseActivity
    implements TextWatcher, MenuItem.OnMenuItemClickListener, View.OnClickListener {
  private EditText priceEdit;
  private Button finishButton;
  private Button deleteButton;

  /**
   * Set by the watcher on any text change after initData attaches it, and never cleared.
   */
  private boolean edited;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdc_shop_ac_mail_price);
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
    deleteButton = (Button) findViewById(R.id.wdc_shop_delete);
  }

  private void initData() {
    String mailPrice = getUrlParam("price");
    priceEdit.setText(TextUtils.isEmpty(mailPrice) ? "" : mailPrice);
    priceEdit.setSelection(priceEdit.length());
    // Attached after the pre-fill, so loading the stored price does not count as an edit.
    priceEdit.addTextChangedListener(this);
    finishButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
  }

  @Override
  protected String getTitleText() {
    return getString(R.string.wdc_shop_mail_price);
  }

  private void deleteMailPrice() {
    showLoadingDialog();
    // A successful delete returns an OK result with no extras, unlike a submit, which adds
    // "price".
    api.delFreeDeliveryPrice(ShopApi.LOCK, new SafeApiCallback<Boolean>(this) {
      @Override
      public void onSuccess(Boolean aBoolean) {
        dismissLoadingDialog();
        if (aBoolean) {
          Toast.makeText(MailPriceActivity.this, R.string.wdc_shop_tip_delete_mail_price_success,
              Toast.LENGTH_SHORT).show();
          Intent intent = new Intent();
          setResult(RESULT_OK, intent);
          finish();
        } else {
          Toast.makeText(MailPriceActivity.this, R.string.wdc_shop_tip_delete_mail_price_fail,
              Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Status status, VapException ex) {
        dismissLoadingDialog();
        Toast.makeText(MailPriceActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void submitPrice() {
    String priceText = priceEdit.getText().toString();
    if (TextUtils.isEmpty(priceText)) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_mail_price_empty), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // The float is what gets range-checked and sent, while the BigDecimal supplies the scale check
    // and the returned text.
    final float mailPrice = parseFloat(priceText);

    final BigDecimal value;
    try {
      // Text that BigDecimal cannot parse, such as "1.2.3", ends here with the error toast.
      value = new BigDecimal(priceText);
    } catch (NumberFormatException e) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_mail_price_error), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // More than two decimal places is rejected; for example, "12.345" has scale 3.
    if (value.scale() > 2) {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_mail_price_error), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // allow up to 9999.99, tolerating float rounding
    if ((mailPrice > 0 && (mailPrice <= 9999.99 ||
        (mailPrice > 9999.99 && Math.abs(mailPrice - 9999.99) <= 0.01)))) {
      // Zero and negatives are refused. The margin matters at the top: "9999.99" as a float is
      // 9999.990234375, slightly above the double 9999.99, so the plain <= test fails and the 0.01
      // tolerance lets it through.
      showLoadingDialog();
      SetFreeDeliveryPriceRequest request = new SetFreeDeliveryPriceRequest();
      request.freeDeliveryPrice = mailPrice;
      api.setFreeDeliveryPrice(request, new SafeApiCallback<Boolean>(this) {
        @Override
        public void onSuccess(Boolean aBoolean) {
          dismissLoadingDialog();
          if (aBoolean) {
            Toast.makeText(MailPriceActivity.this, R.string.wdc_shop_tip_mail_price_success,
                Toast.LENGTH_SHORT)
                .show();

            Intent intent = new Intent();
            // BigDecimal keeps the typed form, so "50.50" is returned as "50.50".
            intent.putExtra("price", String.valueOf(value));
            setResult(RESULT_OK, intent);
            finish();
          } else {
            Toast.makeText(MailPriceActivity.this, R.string.wdc_shop_tip_mail_price_fail,
                Toast.LENGTH_SHORT)
                .show();
          }
        }

        @Override
        public void onFailure(Status status, VapException ex) {
          dismissLoadingDialog();
          Toast.makeText(MailPriceActivity.this, status.getDescription(),
              Toast.LENGTH_SHORT)
              .show();
        }
      });

    } else {
      ToastUtil.makeToast(
          this, getString(R.string.wdc_shop_mail_price_error), Toast.LENGTH_SHORT)
          .show();
      return;
    }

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
    int vid = v.getId();
    if (vid == R.id.wdc_shop_finish) {
      submitPrice();
      // The click is tracked after submitPrice returns, whether or not validation passed.
      UtTracker.trackClick("Shop_FreeShipping_OK_Click");
    } else if (vid == R.id.wdc_shop_delete) {
      deleteMailPrice();
      UtTracker.trackClick("Shop_FreeShipping_Delete_Click");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.wdc_base_menu_help, menu);
    MenuItem help = menu.findItem(R.id.wdc_base_help);
    help.setVisible(true);
    help.setOnMenuItemClickListener(this);
    // Returning true makes the menu with the help item show.
    return true;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The click counts as handled only if UrlRouter reports that it opened the URL.
    return UrlRouter.openUrl(this,getString(R.string.wdc_shop_mail_price_url));
  }
}
