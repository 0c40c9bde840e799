package com.jalnelix.wdupdate.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.server.StandIn;
import com.qualator.configcenter.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void versionsCompareByNumberAndAnUnreadableOneGivesNone() {
        assertTrue(UpdateUtils.isNewVersion("1.10.0", "1.9.2"));
        assertFalse(UpdateUtils.isNewVersion("1.0", "1.0.0"));
        assertFalse(UpdateUtils.isNewVersion("0.9", "1.0"));
        UpdateResponse a = new UpdateResponse();
        UpdateResponse b = new UpdateResponse();
        a.versionName = "2.0";
        b.versionName = "beta";
        assertNull(UpdateUtils.getNewerResponse(a, b));
    }

    /**
     * From the app's start: a newer version on the stand-in is offered when home opens (its
     * onCreate checks), confirming downloads the package and opens the installer; after the
     * stand-in goes back to an older one, a restarted app's home offers nothing.
     */
    @Test
    public void newerVersionIsOfferedAndDownloadedAndAnOlderOneIsNot() throws Exception {
        int port = StandIn.start(AppStart.app());
        StandIn.setConfig(config("2.0", "2.0.1", port));
        AppStart.launchSignedIn("13800000001");
        assertTrue(StandIn.await(() -> version("apk_ab_update").equals("2.0.1")));
        Intent offer = homeOffers();
        assertEquals("2.0.1", ((UpdateResponse) offer.getSerializableExtra("data")).versionName);
        UpdateActivity activity = (UpdateActivity) AppStart.open(offer).get();
        activity.findViewById(R.id.update_confirm).performClick();
        StandIn.await(activity::isFinishing);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        StandIn.setConfig(config("0.9", "1.0", port));
        Thread.sleep(600); // the config centre asks at most every 500 ms
        AppStart.restart();
        assertTrue(StandIn.await(() -> version("apk_ab_update").equals("1.0")));
        shadowOf(AppStart.app()).clearNextStartedActivities();
        AppStart.launch();
        assertNull(homeOffers());
    }

    /** Opens home as the splash started it; returns the update screen it started, if any. */
    private static Intent homeOffers() throws Exception {
        AppStart.open(AppStart.nextStarted());
        for (Intent started; (started = AppStart.nextStarted()) != null; ) {
            if (UpdateActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Both keys, each naming its package on the stand-in. */
    private static String config(String version, String abVersion, int port) {
        String entry = "{\"versionName\":\"%1$s\",\"updateType\":1,\"apkSize\":200,\"apkUrl\":\"https://localhost:" + port + "/update/%1$s.apk\"}";
        return "{\"apk_update\":" + String.format(entry, version) + ",\"apk_ab_update\":" + String.format(entry, abVersion) + "}";
    }

    private static String version(String key) {
        UpdateResponse response = ConfigCenter.getInstance().fetch(key, UpdateResponse.class);
        return response == null ? "" : response.versionName;
    }
}
