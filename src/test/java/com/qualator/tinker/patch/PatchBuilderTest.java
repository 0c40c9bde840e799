/*
 * Checks PatchBuilder.patch, which builds a new APK from an old APK and a patch zip. The patch zip
 * holds a "meta" entry with one line per path, giving the path, an old Adler-32 and a new
 * Adler-32, plus one entry per path: a bsdiff patch for classes.dex and whole bytes for the asset
 * or an added dex. Rebuilt dex files are expected in a dex folder beside the output APK, and other
 * entries inside the APK. A wrong new checksum must fail the build and leave no output.
 */
package com.qualator.tinker.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnelix.tinker.tuple.ThreeTuple;
import com.qualator.tinker.common.filter.PathFilter;
import com.qualator.tinker.common.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatchBuilderTest {
    private static final byte[] ASSET = "new asset".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries alternate between a name and its bytes; an odd count runs past the array's end and
     * throws.
     */
    private File zip(String name, Object... entries) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zos.putNextEntry(new ZipEntry((String) entries[i]));
                zos.write((byte[]) entries[i + 1]);
            }
        }
        return file;
    }

    /**
     * The meta's expected new dex checksum comes from the caller, so passing a wrong value drives
     * the failure test.
     */
    private ThreeTuple<Boolean, File, String> build(long newDexAdler32, File newApk) throws Exception {
        File oldApk = zip("old.apk", "classes.dex", JPatcherTest.OLD, "assets/a.txt", "old asset".getBytes());
        String meta = "classes.dex " + FileUtils.getBytesAdler32(JPatcherTest.OLD) + " " + newDexAdler32 + "\n"
                + "assets/a.txt 0 " + FileUtils.getBytesAdler32(ASSET) + "\n";
        // The empty classloader entry is expected to be carried into the output APK, as the first
        // test checks.
        File patch = zip("patch.zip", "meta", meta.getBytes(), "classloader", new byte[0],
                "classes.dex", JPatcherTest.patch(JPatcherTest.NEW.length), "assets/a.txt", ASSET);
        return PatchBuilder.patch(oldApk, newApk, patch, PathFilter.ACCEPT_ALL);
    }

    @Test
    public void buildsNewApkFromOldApkAndPatch() throws Exception {
        File newApk = new File(tmp.newFolder("out"), "tinker.apk");

        ThreeTuple<Boolean, File, String> result = build(FileUtils.getBytesAdler32(JPatcherTest.NEW), newApk);

        assertTrue(result.getFirst());
        assertNotNull(result.getThird());
        // The rebuilt dex is written beside the APK under dex/, while the APK's own classes.dex
        // entry holds just the bytes of the string "classes.dex".
        assertArrayEquals(JPatcherTest.NEW, Files.readAllBytes(new File(newApk.getParentFile(), "dex/classes.dex").toPath()));
        try (ZipFile zip = new ZipFile(newApk)) {
            assertArrayEquals(ASSET, FileUtils.readBytes(zip.getInputStream(zip.getEntry("assets/a.txt"))));
            assertArrayEquals("classes.dex".getBytes(), FileUtils.readBytes(zip.getInputStream(zip.getEntry("classes.dex"))));
            assertNotNull(zip.getEntry("classloader"));
        }
    }

    @Test
    public void addsADexTheOldApkLacks() throws Exception {
        File newApk = new File(tmp.newFolder("out"), "tinker.apk");
        // The old APK has no classes2.dex, so the meta line gives 0 as its old checksum and the
        // patch carries NEW whole.
        File oldApk = zip("old.apk", "classes.dex", JPatcherTest.OLD);
        File patch = zip("patch.zip", "meta", ("classes2.dex 0 " + FileUtils.getBytesAdler32(JPatcherTest.NEW)).getBytes(),
                "classes2.dex", JPatcherTest.NEW);

        assertTrue(PatchBuilder.patch(oldApk, newApk, patch, PathFilter.ACCEPT_ALL).getFirst());
        assertArrayEquals(JPatcherTest.NEW, Files.readAllBytes(new File(newApk.getParentFile(), "dex/classes2.dex").toPath()));
    }

    @Test
    public void failsAndDeletesOutputOnWrongAdler32() throws Exception {
        File newApk = new File(tmp.newFolder("out"), "tinker.apk");

        // 12345 is not NEW's Adler-32, so the build fails and the half-built APK must not remain.
        assertFalse(build(12345L, newApk).getFirst());
        assertFalse(newApk.exists());
    }
}
