package com.qualator.tinker.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerScanner;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.util.FileCrc;
import com.qualator.tinker.common.util.FileUtils;
import com.qualator.tinker.patch.JPatcherTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatchServiceTest {
    private static final byte[] ASSET = "new asset".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private File zip(Object... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zos.putNextEntry(new ZipEntry((String) entries[i]));
                zos.write((byte[]) entries[i + 1]);
            }
        }
        return file;
    }

    /** Installs an apk holding classes.dex and an asset; the patch changes the asset, and the dex too. */
    private File patchZip(boolean withDex) throws Exception {
        app.getApplicationInfo().sourceDir = zip("classes.dex", JPatcherTest.OLD, "assets/a.txt", "old".getBytes()).getPath();
        String meta = "assets/a.txt 0 " + FileUtils.getBytesAdler32(ASSET) + "\n";
        if (!withDex) {
            return zip("meta", meta.getBytes(), "assets/a.txt", ASSET);
        }
        meta += "classes.dex " + FileUtils.getBytesAdler32(JPatcherTest.OLD) + " " + FileUtils.getBytesAdler32(JPatcherTest.NEW) + "\n";
        return zip("meta", meta.getBytes(), "classloader", new byte[0],
                "classes.dex", JPatcherTest.patch(JPatcherTest.NEW.length), "assets/a.txt", ASSET);
    }

    private static Patch patch(String url, String md5, int version) {
        Patch patch = new Patch();
        patch.url = url;
        patch.md5 = md5;
        patch.version = version;
        return patch;
    }

    private void startPatch(Patch patch) {
        PatchService.startPatch(app, patch);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PatchService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadsChecksTheMd5AndStopsAtTheSignature() throws Exception {
        byte[] bytes = Files.readAllBytes(patchZip(true).toPath());
        try (LocalServer server = new LocalServer(bytes)) {
            startPatch(patch(server.url("/patch.zip"), "0123456789abcdef0123456789abcdef", 2));
            assertNotNull(server.awaitReport("failReason=md5 mismatch"));

            // The app here has no signing certificate that could match, so a real patch ends here.
            startPatch(patch(server.url("/patch.zip"), FileUtils.getMd5(new java.io.ByteArrayInputStream(bytes)), 2));
            String report = server.awaitReport("failReason=signature mismatch");
            assertTrue(report, report.contains("superTinker") && report.contains("1012") && report.contains("patchVersion=2"));
        }
        assertArrayEquals(bytes, Files.readAllBytes(new File(TinkerSwapHelper.getPatchFolder(app, false), "patch.zip").toPath()));
        assertEquals(-1, TinkerConfig.getPatchVersion(app));
        assertFalse(new File(TinkerSwapHelper.getReadFolder(app), "tinker.apk").exists());
    }

    @Test
    public void buildsAVerifiedPatchIntoTheOtherSideAndEndsTheAppInTheBackground() throws Exception {
        File before = TinkerSwapHelper.getReadFolder(app);
        assertNull(PatchService.install(app, patch(null, "abc", 3), patchZip(true)));

        File read = TinkerSwapHelper.getReadFolder(app);
        File apk = new File(read, "tinker.apk");
        assertNotEquals(before, read);
        assertArrayEquals(JPatcherTest.NEW, Files.readAllBytes(new File(read, "dex/classes.dex").toPath()));
        assertEquals(3, TinkerConfig.getPatchVersion(app));
        assertEquals("abc", TinkerConfig.getPatchFileMd5(app));
        TinkerScanner.APK struct = TinkerConfig.loadPatchStruct(app);
        assertTrue(struct.toString(), struct.hasDex && struct.hasAssets && struct.dexClassloader && !struct.hasSo);
        assertEquals(FileCrc.computeCrc(apk), (long) TinkerConfig.loadPatchCrc32Map(app).get(apk.getAbsolutePath()));

        // The apply broadcast waits for the app to go to the background; coming back within 5 s keeps it.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.qualator.APP_LIFE_CYCLE").setPackage(app.getPackageName()).putExtra("life_status", true));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.qualator.APP_LIFE_CYCLE").setPackage(app.getPackageName()).putExtra("life_status", false));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent("com.qualator.APP_LIFE_CYCLE").setPackage(app.getPackageName()).putExtra("life_status", true));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loadsTheStoredPatchAtStartAndDisablesItAfterTwoCrashes() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // As on a device where the framework hacks resolve (on SDK 35 they do not, see
        // PatchManagerTest); swapping class loaders and resources needs a device.
        AndroidHack.hackAttempted = true;
        AndroidHack.hackSucceeded = true;
        try (LocalServer server = new LocalServer(new byte[0])) {
            assertNull(PatchService.install(app, patch(null, "abc", 4), patchZip(false)));

            // The start sequence of WDCampusApplication.attachBaseContext.
            PatchManager.initLogger(app);
            PatchManager.loadPatchStruct(app);
            PatchManager.checkPatch(app);
            PatchManager.loadPatch(app);
            PatchManager.loadResources(app);
            PatchManager.startPatchService(app);
            assertTrue(PatchManager.hasPatchFile(app));
            shadowOf(Looper.getMainLooper()).idle();
            String report = server.awaitReport("patchVersion=4");
            assertTrue(report, report.contains("resource=false") && report.contains("resourcesResult error"));

            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertFalse(TinkerConfig.isPatchCrashed(app));
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertTrue(TinkerConfig.isPatchCrashed(app));
            assertNotNull(server.awaitReport("java.lang.IllegalStateException"));
            assertFalse(PatchManager.hasPatchFile(app) && !TinkerConfig.isPatchCrashed(app));
        } finally {
            AndroidHack.hackAttempted = false;
            AndroidHack.hackSucceeded = false;
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void clearsAStoredPatchWhenAFileWasAddedOrChanged() throws Exception {
        AndroidHack.hackAttempted = true;
        AndroidHack.hackSucceeded = true;
        try {
            assertNull(PatchService.install(app, patch(null, "abc", 5), patchZip(true)));
            PatchManager.loadPatchStruct(app);
            PatchManager.checkPatch(app);
            assertTrue(PatchManager.hasPatchFile(app));

            // A dex the stored CRC map does not name.
            Files.write(new File(TinkerSwapHelper.getReadFolder(app), "dex/classes2.dex").toPath(), JPatcherTest.OLD);
            PatchManager.checkPatch(app);
            assertFalse(PatchManager.hasPatchFile(app));
            assertEquals(-1, TinkerConfig.getPatchVersion(app));
        } finally {
            AndroidHack.hackAttempted = false;
            AndroidHack.hackSucceeded = false;
        }
    }
}
