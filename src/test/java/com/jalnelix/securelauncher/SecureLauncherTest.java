/*
 * Tests the launch crash counter behind safe mode. Before each start, a recording handler is
 * installed as the default uncaught-exception handler, and the start then puts its own handler in
 * front of it. A crash is simulated by calling whatever default handler is in place after the
 * start, and platform collects the exceptions that get through to the recording handler. restore
 * puts back the handler that was in place before the test, because the default handler is shared
 * by the whole JVM.
 */
package com.jalnelix.securelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnelix.campus.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecureLauncherTest {
    /**
     * Captured when the test instance is built, before any test has replaced the handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> platform = new ArrayList<>();
    /**
     * The first launch needs launchUntilGranted, and each later one is a restart of the app.
     */
    private boolean started;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /**
     * A start of the app's process with its platform handler (CampusLauncher.init runs
     * SecureLauncher.init); a crashed one ends in an uncaught exception.
     */
    private void launch(boolean crash) throws Exception {
        // A new recorder is set before each start, so the handler that start installs forwards
        // crashes into platform.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        if (started) {
            AppStart.restart();
        } else {
            AppStart.launchUntilGranted();
            started = true;
        }
        if (crash) {
            // Calls the handler installed by the start directly, acting as an uncaught crash
            // without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        }
    }

    @Test
    public void fifthCrashedLaunchInADayBringsSafeModeAndAGoodLaunchClearsIt() throws Exception {
        // Four crashed launches, then a clean one: four crashes alone do not bring safe mode.
        for (int i = 0; i < 4; i++) {
            launch(true);
        }
        launch(false);
        assertFalse(SecureLauncher.isSafeModeActive());
        // The fifth crash still counts even after the clean launch in between, and all five
        // crashes reached the recorder.
        launch(true);
        assertEquals(5, platform.size());
        launch(false);
        // The launch after the fifth crash runs in safe mode and records in "safe_mode_report"
        // that it was reported.
        assertTrue(SecureLauncher.isSafeModeActive());
        assertTrue(AppStart.app().getSharedPreferences("safe_mode_report", 0).getBoolean("reported", false));
        launch(false);
        // One clean launch in safe mode is enough to clear it.
        assertFalse(SecureLauncher.isSafeModeActive());
    }

    /** The start leaves the guard off; with it on, crashes are not counted. */
    @Test
    @Config(application = android.app.Application.class)
    public void guardedCrashesAreNotCounted() {
        // Five crashes while the guard is on, then one start with it off: no safe mode, yet every
        // crash was still passed on.
        for (int i = 0; i < 5; i++) {
            start(true, true);
        }
        start(false, false);
        assertFalse(SecureLauncher.isSafeModeActive());
        assertEquals(5, platform.size());
    }

    private void start(boolean guard, boolean crash) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        // Under the plain Application configured above, only this call sets up the launcher, so
        // the guard flag is the only thing that changes between starts.
        SecureLauncher.init(RuntimeEnvironment.getApplication(), SecureLauncher.builder().setDebug(false).setGuardEnabled(guard));
        if (crash) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        }
    }
}
