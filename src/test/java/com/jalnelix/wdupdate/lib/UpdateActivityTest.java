package com.jalnelix.wdupdate.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateActivityTest {

    @Test
    public void newerVersionOnlyIsNewAndNewerOfTwoConfigsWins() {
        assertTrue(UpdateUtils.isNewVersion("1.10.0", "1.9.2"));
        assertFalse(UpdateUtils.isNewVersion("1.0", "1.0.0"));
        assertFalse(UpdateUtils.isNewVersion("0.9", "1.0"));
        UpdateResponse a = new UpdateResponse();
        UpdateResponse b = new UpdateResponse();
        a.versionName = "2.0";
        b.versionName = "2.0.1";
        assertEquals(b, UpdateUtils.getNewerResponse(a, b));
        b.versionName = "beta";
        assertNull(UpdateUtils.getNewerResponse(a, b));
    }

    @Test
    public void confirmDownloadsThePackageReportsProgressAndOpensTheInstaller() throws Exception {
        final byte[] apk = new byte[20000];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        final List<Integer> what = new ArrayList<>();
        UpdateResponse data = new UpdateResponse();
        data.versionName = "2.0";
        data.updateType = 1;
        data.apkSize = apk.length;
        data.apkUrl = "http://localhost:" + server.getAddress().getPort() + "/app.apk";
        Intent intent = new Intent().putExtra("data", data).putExtra("handler", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        }));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        activity.findViewById(R.id.update_confirm).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);
        assertEquals(0, (int) what.get(0));
        assertEquals(2, (int) what.get(what.size() - 1));
        assertTrue(what.contains(1));
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
