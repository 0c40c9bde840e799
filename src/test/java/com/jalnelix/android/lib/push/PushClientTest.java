package com.jalnelix.android.lib.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.koudai.lib.gtpush.GtPushChannel;
import com.koudai.lib.push.PushChannel;
import com.koudai.lib.push.PushConstants.PushType;
import com.koudai.lib.push.PushTypeManager;
import com.koudai.lib.xgpush.XgPushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushClientTest {

    @Test
    public void messageFromTheXiaomiServiceReachesTheRegisteredCallback() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        PushClient.register(context, new PushCallback() {
            @Override
            public void onReceiveMessage(PushType type, String data, boolean isStartActivity) {
                got.add(type + " " + data + " " + isStartActivity);
            }
        }, Arrays.<PushChannel>asList(new GtPushChannel(), new XgPushChannel()));
        assertEquals(Arrays.asList(PushType.GETUI, PushType.XG), PushTypeManager.getPushTypes(context));

        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("content", "{\"p\":\"x\"}").putExtra("clicked", true));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("XIAOMI {\"p\":\"x\"} true"), got);
    }
}
