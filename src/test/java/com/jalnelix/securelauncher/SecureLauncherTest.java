package com.jalnelix.securelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureLauncherTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> platform = new ArrayList<>();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** One process start as CampusLauncher.initSecureLauncher makes it; a crashed one ends in an uncaught exception. */
    private void launch(boolean guard, boolean crash) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        SecureLauncher.init(RuntimeEnvironment.getApplication(), SecureLauncher.builder().setDebug(false).setGuardEnabled(guard));
        if (crash) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        }
    }

    @Test
    public void fifthCrashInADayBringsSafeModeAndAGoodLaunchClearsIt() {
        for (int i = 0; i < 4; i++) {
            launch(false, true);
        }
        launch(false, false);
        assertFalse(SecureLauncher.isSafeModeActive());
        launch(false, true);
        assertEquals(5, platform.size());
        launch(false, false);
        assertTrue(SecureLauncher.isSafeModeActive());
        launch(false, false);
        assertFalse(SecureLauncher.isSafeModeActive());
    }

    @Test
    public void guardedCrashesAreNotCounted() {
        for (int i = 0; i < 5; i++) {
            launch(true, true);
        }
        launch(false, false);
        assertFalse(SecureLauncher.isSafeModeActive());
        assertEquals(5, platform.size());
    }
}
