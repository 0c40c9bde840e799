/*
 * Shows whether notifications are enabled for this app, as 已开启 or 已关闭, under the title 新消息通知.
 */
package com.jalnelix.campus.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.home.R;
import com.jalnelix.campus.home.utils.NotificationUtils;

public class NewsNotificationActivity extends WDCampusBaseActivity {

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_home_ac_notification);

        statusView = (TextView) findViewById(R.id.notification_status);
        statusView.setText(NotificationUtils.isNotificationEnabled(this) ? "已开启" : "已关闭");
    }

    /**
     * Re-reads the state on every resume, so a change made while away shows on return; on first
     * display this repeats the onCreate result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusView.setText(NotificationUtils.isNotificationEnabled(this) ? "已开启" : "已关闭");
    }

    @Override
    protected String getTitleText() {
        return "新消息通知";
    }
}
