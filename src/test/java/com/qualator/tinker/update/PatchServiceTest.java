/*
 * Robolectric tests of PatchService and PatchManager using patch zips built in a temporary folder.
 * They cover the download, md5 and signature checks of the start's update, building a patch into
 * the other read folder, loading it at the next start with crash counting, and clearing it when
 * the patch's files change. patchZip also points the application's sourceDir at a zip holding the
 * old dex and asset, so the installed apk and the patch's meta agree. LocalServer serves the patch
 * bytes and collects reports. hacksInstalled sets AndroidHack's static flags, and tearDown resets
 * them after each test.
 */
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
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.WDCampusApplication;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerScanner;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.tinker.util.FileCrc;
import com.qualator.tinker.common.util.FileUtils;
import com.qualator.tinker.patch.JPatcherTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PatchServiceTest {
    /**
     * The new content of assets/a.txt; its Adler32 goes into the meta line.
     */
    private static final byte[] ASSET = "new asset".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Entries come in name and bytes pairs and are written in the given order. A name must be a
     * String and its content a byte[], or the casts throw ClassCastException; an odd count throws
     * on the missing content.
     */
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
        // The installed apk the patch is checked against holds classes.dex as JPatcherTest.OLD and
        // the asset as "old".
        app.getApplicationInfo().sourceDir = zip("classes.dex", JPatcherTest.OLD, "assets/a.txt", "old".getBytes()).getPath();
        // An asset line gives the name, 0 and the Adler32 of the new content, e.g. "assets/a.txt 0
        // <adler32 of ASSET>".
        String meta = "assets/a.txt 0 " + FileUtils.getBytesAdler32(ASSET) + "\n";
        if (!withDex) {
            return zip("meta", meta.getBytes(), "assets/a.txt", ASSET);
        }
        // A dex line gives the name, the Adler32 of the installed dex and that of the expected
        // result. The zip then also carries an empty classloader entry and a dex patch from
        // JPatcherTest.
        meta += "classes.dex " + FileUtils.getBytesAdler32(JPatcherTest.OLD) + " " + FileUtils.getBytesAdler32(JPatcherTest.NEW) + "\n";
        return zip("meta", meta.getBytes(), "classloader", new byte[0],
                "classes.dex", JPatcherTest.patch(JPatcherTest.NEW.length), "assets/a.txt", ASSET);
    }

    private static Patch patch(String url, String md5, int version) {
        // Only url, md5 and version are set; every other field keeps its default.
        Patch patch = new Patch();
        patch.url = url;
        patch.md5 = md5;
        patch.version = version;
        return patch;
    }

    /** The next start of the app's process: a new WDCampusApplication attaches and loads the stored patch. */
    public static WDCampusApplication nextStart(Application app) {
        WDCampusApplication next = new WDCampusApplication();
        // attachBaseContext is protected, so it is called by reflection; passing the running app's
        // base context gives the new instance that app's files and settings.
        ReflectionHelpers.callInstanceMethod(next, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
        return next;
    }

    /** Runs the patch service the app started for a patch of that md5, as the system does. */
    private void runStartedService(String md5) throws Exception {
        Intent[] started = new Intent[1];
        // Polls until a started intent carries a Patch with this md5. Since getNextStartedService
        // consumes each intent, starts for other patches are dropped on the way.
        assertTrue(StandIn.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && md5.equals(((Patch) started[0].getSerializableExtra("patch")).md5)));
        // Creates the service and calls onStartCommand with flags 0 and start id 1 on the test
        // thread.
        Robolectric.buildService(PatchService.class, started[0]).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        AndroidHack.hackAttempted = false;
        AndroidHack.hackSucceeded = false;
    }

    /** As on a device where the framework hacks resolve (on SDK 35 they do not, see PatchManagerTest). */
    private static void hacksInstalled() {
        AndroidHack.hackAttempted = true;
        AndroidHack.hackSucceeded = true;
    }

    @Test
    public void theStartsUpdateDownloadsChecksTheMd5AndStopsAtTheSignature() throws Exception {
        byte[] bytes = Files.readAllBytes(patchZip(true).toPath());
        String appVersion = PatchConfigUpdater.getAppVersion(app);
        hacksInstalled();
        try (LocalServer server = new LocalServer(bytes)) {
            String md5 = FileUtils.getMd5(new java.io.ByteArrayInputStream(bytes));
            // Only the first hex digit changes, e.g. "3f…" becomes "0f…" and "0a…" becomes "1a…",
            // so the two values differ in exactly one character.
            String wrongMd5 = (md5.startsWith("0") ? "1" : "0") + md5.substring(1);
            PatchConfigUpdaterTest.setPatch(app, 2, "online", appVersion, server.url("/patch.zip"), wrongMd5);
            // The start's update sees version 2 for this app version and starts PatchService with
            // the wrong md5; running that service downloads the zip and reports the mismatch.
            AppStart.launchUntilGranted();
            runStartedService(wrongMd5);
            assertNotNull(server.awaitReport("failReason=md5 mismatch"));

            // The app here has no signing certificate that could match, so a real patch ends here.
            PatchConfigUpdaterTest.setPatch(app, 2, "online", appVersion, server.url("/patch.zip"), md5);
            UpdateDispatcher.triggerUpdate(app);
            runStartedService(md5);
            String report = server.awaitReport("failReason=signature mismatch");
            // The report passed as the assertion message is printed if any of the expected texts
            // is missing.
            assertTrue(report, report.contains("superTinker") && report.contains("1012") && report.contains("patchVersion=2"));
        }
        // After the server is closed: the download stays in the patch folder byte for byte, while
        // the version stays -1 and no tinker.apk was built, so nothing was installed.
        assertArrayEquals(bytes, Files.readAllBytes(new File(TinkerSwapHelper.getPatchFolder(app, false), "patch.zip").toPath()));
        assertEquals(-1, TinkerConfig.getPatchVersion(app));
        assertFalse(new File(TinkerSwapHelper.getReadFolder(app), "tinker.apk").exists());
    }

    @Test
    public void buildsAVerifiedPatchIntoTheOtherSideAndEndsTheAppInTheBackground() throws Exception {
        File before = TinkerSwapHelper.getReadFolder(app);
        // The test expects null from a successful install; the read folder captured before must
        // differ afterwards.
        assertNull(PatchService.install(app, patch(null, "abc", 3), patchZip(true)));

        File read = TinkerSwapHelper.getReadFolder(app);
        File apk = new File(read, "tinker.apk");
        assertNotEquals(before, read);
        // The dex patch applied to the installed OLD dex must yield exactly JPatcherTest.NEW in
        // the new read folder.
        assertArrayEquals(JPatcherTest.NEW, Files.readAllBytes(new File(read, "dex/classes.dex").toPath()));
        assertEquals(3, TinkerConfig.getPatchVersion(app));
        assertEquals("abc", TinkerConfig.getPatchFileMd5(app));
        TinkerScanner.APK struct = TinkerConfig.loadPatchStruct(app);
        assertTrue(struct.toString(), struct.hasDex && struct.hasAssets && struct.dexClassloader && !struct.hasSo);
        // The stored CRC map keys the built apk by its absolute path, and its value must equal a
        // fresh CRC of the file.
        assertEquals(FileCrc.computeCrc(apk), (long) TinkerConfig.loadPatchCrc32Map(app).get(apk.getAbsolutePath()));

        // The apply broadcast waits for the app to go to the background; coming back within 5 s keeps it.
        shadowOf(Looper.getMainLooper()).idle();
        // life_status true, then false, then 6 s of looper time leave the process alive. A second
        // true followed by 6 s without a change lets the wait run out, and ShadowProcess records
        // the kill.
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
        // The previous handler is restored in finally, because the next start installs its own
        // process-wide default handler, which the test calls below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // swapping class loaders and resources needs a device
        hacksInstalled();
        try (LocalServer server = new LocalServer(new byte[0])) {
            // Assets only, so this patch's apply does not depend on a dex swap.
            assertNull(PatchService.install(app, patch(null, "abc", 4), patchZip(false)));

            nextStart(app);
            assertTrue(PatchManager.hasPatchFile(app));
            shadowOf(Looper.getMainLooper()).idle();
            String report = server.awaitReport("patchVersion=4");
            assertTrue(report, report.contains("resource=false") && report.contains("resourcesResult error"));

            // The handler the next start installed; calling it directly stands for an uncaught
            // crash in the patched process.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // After one crash the patch is not yet marked crashed; after the second it is.
            assertFalse(TinkerConfig.isPatchCrashed(app));
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertTrue(TinkerConfig.isPatchCrashed(app));
            assertNotNull(server.awaitReport("java.lang.IllegalStateException"));
            // After two crashes, the patch must either be gone or be marked crashed.
            assertFalse(PatchManager.hasPatchFile(app) && !TinkerConfig.isPatchCrashed(app));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void clearsAStoredPatchWhenAFileWasAddedOrChanged() throws Exception {
        hacksInstalled();
        assertNull(PatchService.install(app, patch(null, "abc", 5), patchZip(true)));
        // Loading the struct and a first check with the files as built keep the patch.
        PatchManager.loadPatchStruct(app);
        PatchManager.checkPatch(app);
        assertTrue(PatchManager.hasPatchFile(app));

        // A dex the stored CRC map does not name.
        Files.write(new File(TinkerSwapHelper.getReadFolder(app), "dex/classes2.dex").toPath(), JPatcherTest.OLD);
        // The new dex file is not in the stored CRC map, so this check drops the patch and resets
        // the version to -1.
        PatchManager.checkPatch(app);
        assertFalse(PatchManager.hasPatchFile(app));
        assertEquals(-1, TinkerConfig.getPatchVersion(app));
    }
}
