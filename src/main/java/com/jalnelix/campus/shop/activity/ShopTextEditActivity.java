/*
 * Edits the shop's notice or name as one text field. The mode comes from the route path, and the
 * route argument of the same key prefills the field after URL-decoding. Finishing trims the text.
 * A notice is sent as is; a name must be 1 to 30 characters. Only a TRUE answer returns the text
 * under the key and closes.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.model.request.SetShopNameRequest;
import com.jalnelix.campus.shop.vap.model.request.SetShopNoticeRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

import java.net.URLDecoder;

/**
 * The notice (shop/notice, argument and result "notice") and name (shop/name, "name") editors of
 * the settings screen, which sends the text URL-encoded once more than the route does.
 */
public class ShopTextEditActivity extends ShopBaseActivity implements View.OnClickListener {
    private EditText edit;
    private boolean notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notice mode when the path ends in "/notice"; any other path, or none, edits the name.
        notice = getIntent().getData() != null && getIntent().getData().getPath().endsWith("/notice");
        setContentView(R.layout.wdc_shop_ac_text_edit);
        edit = (EditText) findViewById(R.id.wdc_shop_text_edit);
        String text = getUrlParam(key());
        try {
            // A missing argument becomes "". "a%20b" becomes "a b", and URLDecoder also turns '+'
            // into a space. If decoding throws, the raw argument is kept.
            text = text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.setText(text);
        findViewById(R.id.wdc_shop_finish).setOnClickListener(this);
    }

    private String key() {
        // The same key reads the argument and names the result extra.
        return notice ? "notice" : "name";
    }

    @Override
    protected String getTitleText() {
        return getString(notice ? R.string.wdc_shop_notice_title : R.string.wdc_shop_name_title);
    }

    @Override
    public void onClick(View v) {
        final String text = edit.getText().toString().trim();
        SafeApiCallback<Boolean> callback = new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean saved) {
                dismissLoadingDialog();
                if (Boolean.TRUE.equals(saved)) {
                    // The result carries the trimmed text, not what the field showed.
                    setResult(RESULT_OK, new Intent().putExtra(key(), text));
                    finish();
                } else {
                    Toast.makeText(ShopTextEditActivity.this, R.string.wdc_shop_save_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                dismissLoadingDialog();
                Toast.makeText(ShopTextEditActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        };
        // A notice has no length or empty check, so an empty notice is sent too.
        if (notice) {
            SetShopNoticeRequest request = new SetShopNoticeRequest();
            request.shopNotice = text;
            showLoadingDialog();
            api.setShopNotice(request, callback);
        } else if (text.isEmpty() || text.length() > 30) {
            Toast.makeText(this, text.isEmpty() ? "必须设置店铺名称" : "店铺名称不能大于30字", Toast.LENGTH_SHORT).show();
        } else {
            SetShopNameRequest request = new SetShopNameRequest();
            request.shopName = text;
            showLoadingDialog();
            api.setShopName(request, callback);
        }
    }
}
