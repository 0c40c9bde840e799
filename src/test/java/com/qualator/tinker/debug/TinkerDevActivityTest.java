/*
 * Checks TinkerDevActivity's gate and its update button. The activity finishes at once unless its
 * "tinker" extra equals the absolute hashCode of the package's first signature. With the right
 * token it shows the stored patch version, and its button starts that patch. The AndroidHack flags
 * are static and are set by the test, so tearDown clears them for later tests.
 */
package com.qualator.tinker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.tinker.hack.AndroidHack;
import com.qualator.tinker.update.Patch;
import com.qualator.tinker.update.PatchConfigUpdater;
import com.qualator.tinker.update.PatchConfigUpdaterTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TinkerDevActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static flags outlive a test; resetting them keeps the true values set below from leaking
        // into other tests.
        AndroidHack.hackAttempted = false;
        AndroidHack.hackSucceeded = false;
    }

    private TinkerDevActivity open(String token) {
        return Robolectric.buildActivity(TinkerDevActivity.class, new Intent(app, TinkerDevActivity.class)
                .putExtra("tinker", token)).setup().get();
    }

    /**
     * The token is derived from the installed package's certificate: here a signature the test
     * installs through Robolectric's package manager, as a device would hold the app's own.
     */
    @Test
    public void opensOnlyWithTheCertificateTokenAndItsButtonTriggersTheUpdate() throws Exception {
        // An arbitrary token is refused before any signature has been installed.
        assertTrue(open("12345").isFinishing());

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // Math.abs keeps the token free of a minus sign; appending "1" yields a different number
        // string, which must also be refused.
        String token = String.valueOf(Math.abs(info.signatures[0].hashCode()));
        assertTrue(open(token + "1").isFinishing());

        // Stores patch 12 as online for the current app version; the activity is expected to show
        // this version and start this patch.
        PatchConfigUpdaterTest.setPatch(app, 12, "online", PatchConfigUpdater.getAppVersion(app));
        AppStart.launchUntilGranted();
        TinkerDevActivity activity = open(token);
        assertFalse(activity.isFinishing());
        TextView version = activity.findViewById(R.id.patch_version);
        assertTrue(StandIn.await(() -> "12".contentEquals(version.getText())));

        // Both flags are set before the click, and only then is the started patch expected.
        AndroidHack.hackAttempted = true;
        AndroidHack.hackSucceeded = true;
        activity.findViewById(R.id.patch_update).performClick();
        Patch[] started = new Patch[1];
        // The one-element array lets the lambda keep the polled patch for the version check.
        assertTrue(StandIn.await(() -> (started[0] = PatchConfigUpdaterTest.nextStartedPatch(app)) != null));
        assertEquals(12, started[0].version);
    }
}
