/*
 * Shows and toggles two server-side payment switches for the shop: direct account and default pay.
 * The starting states and the shop's name and card verification flags come from URL parameters.
 * Each button's tag holds its displayed on/off value, and a click sends the negated value to the
 * server, flipping local state only when the server answers true. Turning direct account on needs
 * both verifications; otherwise a dialog offers to go verify, and its confirm tells the caller
 * which verification to open. Navigation and back set an OK result carrying the current switch
 * states.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.dialog.ConfirmDialog;
import com.jalnelix.campus.shop.vap.model.request.SetDefaultPayRequest;
import com.jalnelix.campus.shop.vap.model.request.SetDirectAccountRequest;
import com.jalnelix.campus.shop.view.LinkSpan;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

public class DirectAccountActivity extends ShopBaseActivity implements View.OnClickListener {

  private Button directAccountButton;
  /**
   * Field mirrors of the switch states, updated together with the button tags on each toggle the
   * server confirms.
   */
  private boolean directAccountOn;

  private Button defaultPayButton;
  private boolean defaultPayOn;

  private View defaultPayWrap;

  /**
   * Read once from URL parameters and never changed here, so a verification finished elsewhere
   * only counts once the screen is created anew.
   */
  private boolean nameVerified;
  private boolean cardVerified;

  private TextView tip1View;
  private TextView tip2View;
  private TextView tip3View;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdc_shop_ac_directaccount);
    initViews();
    // Runs once: a return to this screen keeps the states the server last confirmed.
    initState();
  }

  private void initViews() {
    directAccountButton = (Button) findViewById(R.id.direct_account);
    defaultPayButton = (Button) findViewById(R.id.default_pay);
    defaultPayWrap = findViewById(R.id.default_pay_wrap);
    directAccountButton.setOnClickListener(this);
    defaultPayButton.setOnClickListener(this);
    tip1View = (TextView) findViewById(R.id.tip1);
    tip2View = (TextView) findViewById(R.id.tip2);
    tip3View = (TextView) findViewById(R.id.tip3);
    // Turns part of each tip into a tappable link: the link text's last occurrence in the layout
    // string gets a LinkSpan for its URL, and LinkMovementMethod makes the TextView pass taps to
    // the span.
    String tip2 = tip2View.getText().toString();
    String link = getString(R.string.wdc_shop_direct_account_tip2_link);
    // Uses lastIndexOf, so if the link words appear more than once, only the final occurrence
    // becomes the link.
    int lastIndex = tip2.lastIndexOf(link);
    SpannableString spannableString = new SpannableString(tip2);
    LinkSpan linkSpan =
        new LinkSpan(getString(R.string.wdc_shop_direct_account_tip2_link_url));
    spannableString.setSpan(linkSpan,
        lastIndex,
        lastIndex + link.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tip2View.setText(spannableString);
    tip2View.setMovementMethod(LinkMovementMethod.getInstance());

    String tip3 = tip3View.getText().toString();
    String linkTip3 = getString(R.string.wdc_shop_direct_account_tip3_link);
    int indexTip3 = tip3.lastIndexOf(linkTip3);
    SpannableString spannableStringTip3 = new SpannableString(tip3);
    LinkSpan linkSpanTip3 =
        new LinkSpan(getString(R.string.wdc_shop_direct_account_tip3_link_url));
    spannableStringTip3.setSpan(linkSpanTip3,
        indexTip3,
        indexTip3 + linkTip3.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tip3View.setText(spannableStringTip3);
    tip3View.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void setDirectAccountState(boolean on) {
    if (on) {
      directAccountButton.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.wdc_shop_on));
    } else {
      directAccountButton.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.wdc_shop_off));
    }
    // The tag must be set before any click or exit, since those paths cast getTag() to Boolean.
    // initState does this on create.
    directAccountButton.setTag(on);
    // Default pay can only be reached while direct account is on; hiding its row keeps it from
    // being toggled otherwise.
    if (!on) {
      defaultPayWrap.setVisibility(View.GONE);
    } else {
      defaultPayWrap.setVisibility(View.VISIBLE);
    }
  }

  private void setDefaultPayState(boolean on) {
    if (on) {
      defaultPayButton.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.wdc_shop_on));
    } else {
      defaultPayButton.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.wdc_shop_off));
    }
    defaultPayButton.setTag(on);
  }

  /**
   * Must run after initViews, because the setters write to the buttons found there.
   */
  private void initState() {
    directAccountOn = parseBoolean(getUrlParam("directAccount"));
    defaultPayOn = parseBoolean(getUrlParam("defaultPay"));
    nameVerified = parseBoolean(getUrlParam("nameVerify"));
    cardVerified = parseBoolean(getUrlParam("cardVerify"));
    setDirectAccountState(directAccountOn);
    setDefaultPayState(defaultPayOn);
  }

  @Override
  protected String getTitleText() {
    return getString(R.string.wdc_shop_directaccount_title);
  }

  @Override
  public void onClick(View v) {
    int vid = v.getId();
    if (vid == R.id.direct_account) {
      // Turning the switch off is always sent to the server; turning it on is sent only when both
      // name and card are verified, and otherwise the verify dialog opens.
      boolean on = (Boolean) directAccountButton.getTag();
      if (on || (nameVerified && cardVerified)) {
        showLoadingDialog();
        SetDirectAccountRequest request = new SetDirectAccountRequest();
        // The request asks for the opposite of what the button now shows.
        request.directAccount = !on;
        api.setDirectAccount(request, new SafeApiCallback<Boolean>(this) {
          @Override
          public void onSuccess(Boolean aBoolean) {
            dismissLoadingDialog();
            if (aBoolean) {
              directAccountOn = !directAccountOn;
              setDirectAccountState(directAccountOn);

              // turning direct account off also turns default pay off
              if (!directAccountOn && defaultPayOn) {
                defaultPayOn = !defaultPayOn;
                setDefaultPayState(defaultPayOn);
              }

              Toast.makeText(DirectAccountActivity.this,
                  R.string.wdc_shop_tip_direct_account_success, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(DirectAccountActivity.this,
                  R.string.wdc_shop_tip_direct_account_fail, Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onFailure(Status status, VapException ex) {
            dismissLoadingDialog();
            Toast.makeText(DirectAccountActivity.this,
                status.getDescription(),
                Toast.LENGTH_SHORT)
                .show();
          }
        });
      } else {
        showDialog(100000);
      }
    } else if (vid == R.id.default_pay) {
      showLoadingDialog();
      SetDefaultPayRequest request = new SetDefaultPayRequest();
      // Negates the shown default pay state read from the tag; the field is flipped only after the
      // server confirms.
      request.defaultPay = !((Boolean) defaultPayButton.getTag());
      api.setDefaultPay(request, new SafeApiCallback<Boolean>(this) {
        @Override
        public void onSuccess(Boolean aBoolean) {
          dismissLoadingDialog();
          if (aBoolean) {
            defaultPayOn = !defaultPayOn;
            setDefaultPayState(defaultPayOn);
            Toast.makeText(DirectAccountActivity.this, R.string.wdc_shop_tip_default_pay_success,
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(DirectAccountActivity.this, R.string.wdc_shop_tip_default_pay_fail,
                Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onFailure(Status status, VapException ex) {
          dismissLoadingDialog();
          Toast.makeText(DirectAccountActivity.this, status.getDescription(),
              Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Finishes with the current states and no verification request, and returns true to mark the
   * navigation click as handled.
   */
  @Override
  protected boolean onNavigationClick(View v) {
    finishWithResult(false, false);
    return true;
  }

  @Override
  public void onBackPressed() {
    finishWithResult(false, false);
    super.onBackPressed();
  }

  /**
   * Packs the switch states read from the button tags, plus the two verification flags, into an OK
   * result. For example, backing out after turning direct account on gives directAccount=true,
   * toNameVerify=false and toCardVerify=false.
   */
  private void finishWithResult(boolean toNameVerify, boolean toCardVerify) {
    Intent intent = new Intent();
    intent.putExtra("directAccount", ((Boolean) directAccountButton.getTag()).booleanValue());
    intent.putExtra("defaultPay", ((Boolean) defaultPayButton.getTag()).booleanValue());
    intent.putExtra("toNameVerify", toNameVerify);
    intent.putExtra("toCardVerify", toCardVerify);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Sets up cancel and go-verify buttons. The content text is written in order, card first and
   * then name. When both are missing, the name-and-card message overwrites the card one; when only
   * the card is missing, the card message stays.
   */
  @Override
  protected void setupExitDialog(ConfirmDialog exitDialog) {
    if (exitDialog != null) {
      exitDialog.setContentGravity(Gravity.CENTER_VERTICAL);
      exitDialog.setCancelText(getString(R.string.wdc_shop_cancel));
      exitDialog.setConfirmText(getString(R.string.wdc_shop_tip_go_verify));
      if (!cardVerified) {
        exitDialog.setContentText(getString(R.string.wdc_shop_tip_no_card_verify));
      }
      if (!nameVerified) {
        exitDialog.setContentText(getString(R.string.wdc_shop_tip_no_name_and_card_verify));
      }
      exitDialog.setListener(this);
    }
  }

  @Override
  public boolean isCancelBlocked() {
    return super.isCancelBlocked();
  }

  /**
   * Sends the caller to the first missing verification, name before card. With the name
   * unverified, the result has toNameVerify=true even if the card is also unverified; with only
   * the card missing, it has toCardVerify=true. When both are verified, nothing finishes here.
   */
  @Override
  public boolean isConfirmBlocked() {
    if (!nameVerified) {
      finishWithResult(true, false);
    } else if (!cardVerified) {
      finishWithResult(false, true);
    }
    return false;
  }
}
