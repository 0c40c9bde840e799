/*
 * Opens the content of a push message, then closes at once. PushUtils starts it with JSON under
 * "pushContent" and a PushType name under "pushType"; handlePush decodes the JSON into
 * PushUtils.PushData, hands its p to UrlRouter and reports the open through PushReporter.
 * isMainTabsActive picks which routing call is used.
 */
package com.jalnelix.campus.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.koudai.compat.KDApplication;
import com.koudai.lib.push.PushConstants;
import com.jalnelix.android.lib.push.PushReporter;
import com.jalnelix.android.lib.ut.util.JsonUtils;
import com.jalnelix.campus.base.nav.UrlRouter;

import java.lang.ref.WeakReference;

public class PushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try {
            String push = intent.getStringExtra("pushContent");

            // valueOf throws on a null or unknown name, which skips handlePush; the catch below
            // absorbs it.
            PushConstants.PushType pushType = PushConstants.PushType.valueOf(intent.getStringExtra("pushType"));

            handlePush(push, pushType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish runs on every path, so this activity never stays on screen, even when parsing
            // fails.
            finish();
        }

    }

    private void handlePush(String push, PushConstants.PushType pushType) {
        if (!TextUtils.isEmpty(push)) {
            // 处理业务消息
            PushUtils.PushData info = JsonUtils.fromJson(push, PushUtils.PushData.class);

            // With the home tabs screen alive, the route opens in a new stack; otherwise it opens
            // in the current one.
            if (isMainTabsActive()) {
                UrlRouter.openUrlInNewStack(this, info.p);
            } else {
                UrlRouter.openUrl(this, info.p);
            }
            reportPush(push, pushType);
        }

    }

    private boolean isMainTabsActive() {
        // Activities that have been collected return null from get and are skipped, so only live
        // instances count.
        for (WeakReference<Activity> reference : ((KDApplication) getApplication()).getActivityReferences()) {
            if (reference == null) {
                continue;
            }

            Activity activity = reference.get();
            // 查找首页是否已打开
            if (activity != null && TextUtils.equals(activity.getClass().getName(), "com.jalnelix.campus.home.activity.MainTabsActivity")) {
                return true;
            }
        }

        return false;
    }

    private void reportPush(String push, PushConstants.PushType pushType) {
        try {
            PushReporter.reportOpened(pushType, push);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
