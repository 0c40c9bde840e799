/*
 * Checks that on the Android that Robolectric provides, patching is reported as unsupported, with
 * an error naming the two members it could not find. It then checks that a later start with patch
 * version 3 stored finds no patch file and reports a failed total result.
 */
package com.jalnelix.tinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualator.tinker.update.PatchServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersUnsupportedOnThisAndroidAndReportsAStoredVersionWithNothingLoaded() {
        // Clears the static patch state so that support is worked out again in this test.
        PatchManager.patchStruct = null;
        assertFalse(PatchManager.isSupported(app));
        String error = PatchManager.getHackError();
        // The full error text is passed as the assertion message, so a failure shows what was
        // actually found.
        assertTrue(error, error.contains("ensureStringBlocks") && error.contains("nativeLibraryPathElements"));

        // The next start with a version stored: WDCampusApplication.initCrashReport reads it.
        TinkerConfig.setPatchVersion(app, 3);
        // Runs the next start's onCreate with the version already stored, so the start sees a
        // version but no loaded patch.
        PatchServiceTest.nextStart(app).onCreate();
        assertFalse(PatchManager.hasPatchFile(app));
        // The report holds its result as the string "false", not as a boolean.
        assertEquals("false", PatchManager.getPatchReport(app).get("totalResult"));
    }
}
