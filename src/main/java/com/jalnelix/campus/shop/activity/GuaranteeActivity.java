/*
 * Shows a static guarantee page whose only action is a link view; tapping it opens the guarantee
 * URL from string resources through UrlRouter.
 */
package com.jalnelix.campus.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.shop.R;

public class GuaranteeActivity extends ShopBaseActivity implements View.OnClickListener {

  private TextView guaranteeLinkView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdc_shop_ac_guarantee);
    initViews();
    initData();
  }

  private void initViews() {
    guaranteeLinkView = (TextView) findViewById(R.id.see_guarantee);
    guaranteeLinkView.setOnClickListener(this);
  }

  private void initData() {

  }

  @Override
  protected String getTitleText() {
    return getString(R.string.wdc_shop_guarantee_title);
  }

  /**
   * Every click lands here without checking the view id, since the link view is the only view
   * given this listener.
   */
  @Override
  public void onClick(View v) {
    UrlRouter.openUrl(this, getString(R.string.wdc_shop_guarantee_link_url));
  }

}
