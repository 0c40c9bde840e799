/*
 * Shows an about screen titled 关于 whose version field reads the installed app's version name with
 * a leading "v".
 */
package com.jalnelix.campus.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.koudai.lib.utils.AppUtils;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.home.R;

public class AboutActivity extends WDCampusBaseActivity {

    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_home_ac_about);
        versionView = (TextView) findViewById(R.id.app_version);
        // AppUtils supplies the version name; only the prefix is added here.
        versionView.setText("v" + AppUtils.getVersionName(this));
    }

    @Override
    protected String getTitleText() {
        return "关于";
    }
}
