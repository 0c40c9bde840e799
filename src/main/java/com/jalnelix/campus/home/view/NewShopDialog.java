/*
 * Shows the shop-opened notice from its own layout; tapping its button dismisses it. The view is
 * set in onCreate, so the button exists only once the dialog is shown.
 */
package com.jalnelix.campus.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.campus.home.R;

/**
 * 开店成功提示，点"知道了"关闭。
 */
public class NewShopDialog extends Dialog {

    public NewShopDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, or the button lookup finds nothing.
        setContentView(R.layout.wdc_home_dialog_new_shop);
        findViewById(R.id.new_shop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
