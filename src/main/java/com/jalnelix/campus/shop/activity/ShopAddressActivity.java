/*
 * Collects a shop address of city, college, dormitory and room, prefilled from the route
 * arguments. City comes back from the screen that the city field's tag opens, with request code 1.
 * College comes from SchoolSelectDialog, which is given the current city. The other two fields are
 * typed in. The finish button runs save, which requires all four fields, adds the last known
 * location when there is one, and calls submitApplyInfo or setShopAddress depending on the route.
 * Only a TRUE answer ends the screen.
 */
package com.jalnelix.campus.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.util.GpsManager;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.dialog.SchoolSelectDialog;
import com.jalnelix.campus.shop.vap.model.request.SetShopAddressRequest;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

/**
 * The shop's address: city (CitySelectActivity), school (SchoolSelectDialog), dormitory and room.
 * As shop/address it saves them (setShopAddress) and returns them under the keys it was given;
 * as shop/apply it submits them as the shop's application (submitApplyInfo).
 */
public class ShopAddressActivity extends ShopBaseActivity implements View.OnClickListener, SchoolSelectDialog.SchoolSelectListener {
    /**
     * The order matches fields and the request fields: index 0 is city, 1 is college, 2 is
     * dormitory, 3 is room. The same keys name the route arguments and the result extras.
     */
    private static final String[] KEYS = {"userCity", "userCollege", "userDormitory", "userRoom"};

    private TextView[] fields;
    private boolean apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply mode when the route path ends in "/apply"; a missing URI or any other path means
        // plain address editing.
        apply = getIntent().getData() != null && getIntent().getData().getPath().endsWith("/apply");
        setContentView(R.layout.wdc_shop_ac_address);
        // City and college are tapped to choose; dormitory and room are typed.
        fields = new TextView[]{(TextView) findViewById(R.id.user_city), (TextView) findViewById(R.id.user_college),
                (EditText) findViewById(R.id.user_dormitory), (EditText) findViewById(R.id.user_room)};
        for (int i = 0; i < KEYS.length; i++) {
            fields[i].setText(getUrlParam(KEYS[i]));
        }
        // Only the two picker fields and the finish button take clicks, so any other view reaching
        // onClick is the finish button.
        fields[0].setOnClickListener(this);
        fields[1].setOnClickListener(this);
        findViewById(R.id.wdc_shop_finish).setOnClickListener(this);
    }

    @Override
    protected String getTitleText() {
        return getString(apply ? R.string.wdc_shop_apply_title : R.string.wdc_shop_address_title);
    }

    @Override
    public void onClick(View v) {
        if (v == fields[0]) {
            // routeForResult opens the route named by the city field's tag; code 1 is matched in
            // onActivityResult.
            routeForResult(v, 1);
        } else if (v == fields[1]) {
            SchoolSelectDialog dialog = new SchoolSelectDialog(this);
            dialog.setOwnerActivity(this);
            dialog.setCity(fields[0].getText().toString());
            dialog.setListener(this);
            dialog.show();
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String city = data.getStringExtra("userCity");
            // The college is cleared only when the city really changes, so a college picked under
            // the old city is not kept. Choosing the same city again keeps it.
            if (!TextUtils.equals(city, fields[0].getText())) {
                fields[0].setText(city);
                fields[1].setText(null);
            }
        }
    }

    @Override
    public void onSchoolSelected(String school) {
        // A null choice leaves the current college untouched.
        if (school != null) {
            fields[1].setText(school);
        }
    }

    @Override
    public void onCancel() {
    }

    private void save() {
        final SetShopAddressRequest request = new SetShopAddressRequest();
        final String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // Values are trimmed. One blank field, e.g. a room of "  ", shows the incomplete toast
            // and sends nothing.
            values[i] = fields[i].getText().toString().trim();
            if (values[i].isEmpty()) {
                Toast.makeText(this, R.string.wdc_shop_address_incomplete, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        request.userCity = values[0];
        request.userCollege = values[1];
        request.userDormitory = values[2];
        request.userRoom = values[3];
        // Without a stored location, longitude and latitude stay unset and the request goes out
        // without them.
        GpsManager.LastKnownLocation location = GpsManager.loadLastLocation(this);
        if (location != null) {
            request.userLongitude = String.valueOf(location.longitude);
            request.userLatitude = String.valueOf(location.latitude);
        }
        SafeApiCallback<Boolean> callback = new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean saved) {
                dismissLoadingDialog();
                // A FALSE or null answer keeps the screen open with the save-failed toast.
                if (Boolean.TRUE.equals(saved)) {
                    Intent result = new Intent();
                    for (int i = 0; i < KEYS.length; i++) {
                        // The trimmed values go back under the same keys they were read from.
                        result.putExtra(KEYS[i], values[i]);
                    }
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    Toast.makeText(ShopAddressActivity.this, R.string.wdc_shop_save_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                dismissLoadingDialog();
                Toast.makeText(ShopAddressActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        };
        // Both callback branches dismiss this loading dialog.
        showLoadingDialog();
        if (apply) {
            api.submitApplyInfo(request, callback);
        } else {
            api.setShopAddress(request, callback);
        }
    }
}
