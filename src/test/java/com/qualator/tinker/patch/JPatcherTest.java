/*
 * Builds a tiny bsdiff patch by hand that turns OLD into NEW and feeds it to JPatcher's byte, file
 * and stream entry points. The patch is "BSDIFF40", three 8-byte lengths, then bzip2 control, diff
 * and extra blocks. Declaring one byte less than NEW's length makes the control data overrun the
 * new size and the patch fail.
 */
package com.qualator.tinker.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnelix.tinker.tuple.ThreeTuple;
import com.qualator.tinker.common.model.CompressionSource;
import com.qualator.tinker.common.util.FileUtils;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JPatcherTest {
    /**
     * OLD is 16 bytes and NEW 17: "BCDEFGHIJK" is OLD's first ten plus one each, then "xyz", then
     * OLD's "MNOP".
     */
    public static final byte[] OLD = "ABCDEFGHIJKLMNOP".getBytes();
    public static final byte[] NEW = "BCDEFGHIJKxyzMNOP".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A bsdiff patch of OLD into NEW: add 1 to ten bytes, insert "xyz", skip two, copy four. */
    public static byte[] patch(int newSize) throws IOException {
        // Two control triples of (diff length, extra length, old seek). (10,3,2) adds the first
        // ten diff bytes to old[0..9] ("A"+1 = "B"), appends "xyz" and moves the old position from
        // 10 to 12. (4,0,0) then copies old[12..15] "MNOP" with diff 0, for 10+3+4 = 17 bytes.
        byte[] ctrl = bzip2(offsets(10, 3, 2, 4, 0, 0));
        // Ten ones for the first triple and four zeros for the second, one per byte the control
        // triples take from OLD.
        byte[] diff = bzip2(new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0});
        byte[] extra = bzip2("xyz".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes());
        // Header lengths in order: compressed control size, compressed diff size and the declared
        // new size.
        out.write(offsets(ctrl.length, diff.length, newSize));
        out.write(ctrl);
        out.write(diff);
        out.write(extra);
        return out.toByteArray();
    }

    /**
     * Sign-magnitude, little-endian: the magnitude's eight low bytes, with the sign in the top bit
     * of the last byte, so -5 becomes 05 00 00 00 00 00 00 80.
     */
    private static byte[] offsets(long... values) {
        byte[] out = new byte[values.length * 8];
        for (int i = 0; i < values.length; i++) {
            long magnitude = Math.abs(values[i]);
            for (int b = 0; b < 8; b++) {
                out[i * 8 + b] = (byte) (magnitude >>> (8 * b));
            }
            if (values[i] < 0) {
                out[i * 8 + 7] |= (byte) 0x80;
            }
        }
        return out;
    }

    /**
     * The stream is closed before toByteArray, so the output holds the complete bzip2 stream.
     */
    private static byte[] bzip2(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void rebuildsNewBytesInMemory() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ThreeTuple<Boolean, Long, Long> result = JPatcher.patchBytes(OLD, patch(NEW.length), out, CompressionSource.BZIP2_SOURCE);

        assertTrue(result.getFirst());
        assertArrayEquals(NEW, out.toByteArray());
        // The second and third results are the Adler-32 checksums of the old input and the rebuilt
        // output.
        assertEquals(FileUtils.getBytesAdler32(OLD), (long) result.getSecond());
        assertEquals(FileUtils.getBytesAdler32(NEW), (long) result.getThird());
    }

    @Test
    public void rebuildsFileToFileAndKeepsTheOldFile() throws Exception {
        File oldFile = tmp.newFile("old");
        Files.write(oldFile.toPath(), OLD);
        File newFile = new File(tmp.getRoot(), "new");

        ThreeTuple<Boolean, Long, Long> result = JPatcher.patchFileToFile(oldFile, patch(NEW.length), newFile);

        assertTrue(result.getFirst());
        assertArrayEquals(NEW, Files.readAllBytes(newFile.toPath()));
        // Patching from file to file writes a new file and leaves the old one byte for byte
        // unchanged.
        assertArrayEquals(OLD, Files.readAllBytes(oldFile.toPath()));
    }

    @Test
    public void failsWhenControlDataOverrunsTheNewSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A declared size of 16 is too small for the 17 bytes the control data writes, so both the
        // byte and the stream paths fail.
        assertFalse(JPatcher.patchBytes(OLD, patch(NEW.length - 1), out, CompressionSource.BZIP2_SOURCE).getFirst());
        assertFalse(JPatcher.patchStreams(new java.io.ByteArrayInputStream(OLD),
                new java.io.ByteArrayInputStream(patch(NEW.length - 1)), out).getFirst());
    }
}
