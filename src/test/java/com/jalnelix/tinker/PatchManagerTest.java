package com.jalnelix.tinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatchManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersUnsupportedOnThisAndroidAndReportsAStoredVersionWithNothingLoaded() {
        PatchManager.patchStruct = null;
        assertFalse(PatchManager.isSupported(app));
        String error = PatchManager.getHackError();
        assertTrue(error, error.contains("ensureStringBlocks") && error.contains("nativeLibraryPathElements"));

        // What WDCampusApplication.initCrashReport reads at start once a version is stored.
        TinkerConfig.setPatchVersion(app, 3);
        assertFalse(PatchManager.hasPatchFile(app));
        assertEquals("false", PatchManager.getPatchReport(app).get("totalResult"));
    }
}
