/*
 * Robolectric tests of the patch update as the app's start and UpdateDispatcher.triggerUpdate run
 * it: StandIn serves an app_patch config, and LocalServer collects the reports. The tests steer
 * the decision through AndroidHack's static flags and the patch version stored in TinkerConfig,
 * then poll with StandIn.await for a report, a PatchService start or a reset version. setPatch and
 * nextStartedPatch are public static so that PatchServiceTest reuses them. tearDown resets the
 * hack flags because static fields outlive each test.
 */
package com.qualator.tinker.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.hack.AndroidHack;
import com.qualator.configcenter.BaseService;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.VapService;
import com.qualator.network.vap.core.VapManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update as the app's start runs it: trigger, fetch app_patch from the stand-in, decide. */
@RunWith(RobolectricTestRunner.class)
public class PatchConfigUpdaterTest {
    private final Application app = AppStart.app();

    /** Sets app_patch on the stand-in. */
    public static void setPatch(Context context, int version, String status, String appVersion) throws Exception {
        // The URL names port 1 on localhost, where LocalServer does not listen, and the md5 is a
        // fixed 32-digit hex string. Tests using this overload check reports, service starts and
        // the stored version, not a download.
        setPatch(context, version, status, appVersion, "http://localhost:1/patch.zip", "0123456789abcdef0123456789abcdef");
    }

    public static void setPatch(Context context, int version, String status, String appVersion, String url, String md5) throws Exception {
        StandIn.start(context);
        JSONObject patch = new JSONObject();
        patch.put("version", version);
        patch.put("status", status);
        patch.put("md5", md5);
        patch.put("url", url);
        patch.put("appId", context.getPackageName());
        patch.put("appVersion", appVersion);
        // The OS version range is given as "21~35" text.
        patch.put("osVersion", "21~35");
        patch.put("platform", "android");
        // toJSONString on the already serialized patch quotes and escapes it, so app_patch holds a
        // JSON string and not a nested object, e.g. {"app_patch":"{\"version\":7,...}"}.
        StandIn.setConfig("{\"app_patch\":" + JSONObject.toJSONString(patch.toJSONString()) + "}");
    }

    /** The patch of the next service start, or null. */
    public static Patch nextStartedPatch(Context context) {
        // getNextStartedService consumes the intent it returns, so each call sees the next queued
        // start; the drain loop further down relies on this.
        Intent intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // Any started service must be PatchService, or the test fails here and does not return a
        // patch.
        assertEquals(PatchService.class.getName(), intent.getComponent().getClassName());
        return (Patch) intent.getSerializableExtra("patch");
    }

    private static void settle() throws Exception {
        // 40 rounds of main-looper idling with 25 ms sleeps give background work about one second
        // to post its results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void tearDown() {
        AndroidHack.hackAttempted = false;
        AndroidHack.hackSucceeded = false;
    }

    /**
     * A match needs one single report that holds every text; texts spread over different reports
     * do not count. With no reports the result is false.
     */
    private static boolean reported(LocalServer collector, String... texts) {
        for (String report : collector.reports) {
            boolean all = true;
            for (String text : texts) {
                all &= report.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startFetchesAppPatchAndTheTriggerReportsRemovesOrStartsThePatch() throws Exception {
        String appVersion = PatchConfigUpdater.getAppVersion(app);
        try (LocalServer collector = new LocalServer(new byte[0])) {
            // On this Android the hacks do not install: the start's update reports -1000, fetches nothing.
            AppStart.launchUntilGranted();
            assertTrue(StandIn.await(() -> reported(collector, "patchVersion=-1000")));

            // With both flags set, the update goes past the hack check that stopped the start's
            // update with -1000.
            AndroidHack.hackAttempted = true;
            AndroidHack.hackSucceeded = true;
            // Version 7 targets appVersion 0.0.1, not the app's own, and the next assertion
            // expects a report saying it is not suitable.
            setPatch(app, 7, "online", "0.0.1");
            UpdateDispatcher.triggerUpdate(app);
            assertTrue(StandIn.await(() -> reported(collector, "patchVersion=7", "not suitable")));

            // Same version as the app and online, so the update starts PatchService carrying this
            // patch.
            setPatch(app, 8, "online", appVersion);
            UpdateDispatcher.triggerUpdate(app);
            // A one-element array lets the lambda store the polled patch, since lambdas can only
            // capture effectively final locals.
            Patch[] started = new Patch[1];
            assertTrue(StandIn.await(() -> (started[0] = nextStartedPatch(app)) != null));
            assertEquals(8, started[0].version);

            // Stored version 8 plus an offline config for version 8 is expected to reset the
            // stored version to -1.
            TinkerConfig.setPatchVersion(app, 8);
            setPatch(app, 8, "offline", appVersion);
            UpdateDispatcher.triggerUpdate(app);
            assertTrue(StandIn.await(() -> TinkerConfig.getPatchVersion(app) == -1));
        }
    }

    /** However many updates ran, a pushed change is applied once. */
    @Test
    public void aPushedChangeReachesTheListenerOnce() throws Exception {
        AndroidHack.hackAttempted = true;
        AndroidHack.hackSucceeded = true;
        String appVersion = PatchConfigUpdater.getAppVersion(app);
        setPatch(app, 9, "offline", appVersion);
        TinkerConfig.setPatchVersion(app, 9);
        AppStart.launchUntilGranted();
        // Round 0 waits for the start's update to remove version 9, then stores 9 again and
        // triggers; round 1 waits for that trigger's removal and triggers once more. The line
        // after the loop waits for the third removal.
        for (int i = 0; i < 2; i++) {
            assertTrue(StandIn.await(() -> TinkerConfig.getPatchVersion(app) == -1));
            TinkerConfig.setPatchVersion(app, 9);
            UpdateDispatcher.triggerUpdate(app);
        }
        assertTrue(StandIn.await(() -> TinkerConfig.getPatchVersion(app) == -1));
        // A cached config version shows that the config centre holds a config that a later version
        // change can be compared against.
        assertTrue(StandIn.await(() -> ConfigCenter.getInstance().getCacheVersion() != null));
        settle();
        while (nextStartedPatch(app) != null) ;

        setPatch(app, 10, "online", appVersion);
        Thread.sleep(600);
        // Any call brings the stand-in's new config version; the config centre then fetches and pushes.
        VapManager.getInstance().getService(VapService.class).getConfig(new BaseService.GetConfigRequest(), null);
        Patch[] pushed = new Patch[1];
        assertTrue(StandIn.await(() -> (pushed[0] = nextStartedPatch(app)) != null));
        assertEquals(10, pushed[0].version);
        settle();
        // After settling, no second start is queued, so the three earlier updates did not each
        // apply the pushed version 10.
        assertNull(nextStartedPatch(app));
    }
}
