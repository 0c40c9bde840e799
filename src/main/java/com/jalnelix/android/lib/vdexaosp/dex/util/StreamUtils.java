/*
 * Reads an InputStream to its end into one byte array, copying through an 8 KiB buffer into a
 * growable output buffer, and rethrows any failure unchanged and unchecked. The stream is not
 * closed here; that is left to the caller.
 */
package com.jalnelix.android.lib.vdexaosp.dex.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StreamUtils {

    public static byte[] readBytes(InputStream in) {
        // Uses a 32 KiB initial capacity for the output buffer.
        return readBytes(in, 32 * 1024);
    }

    public static byte[] readBytes(InputStream in, int bufSize) {
        // The size only presizes the output buffer, so zero or a negative value falls back to 32
        // KiB, and the output still grows past it for larger input.
        if (bufSize <= 0) {
            bufSize = 32 * 1024;
        }
        byte[] l_bytes = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bufSize);
            byte[] buffer = new byte[8192];
            int l_count;
            while ((l_count = in.read(buffer)) > 0) {
                out.write(buffer, 0, l_count);
            }
            l_bytes = out.toByteArray();
        } catch (Throwable e) {
            // sneakyThrow throws before returning, so a checked IOException reaches the caller
            // as-is, not wrapped; the throw keyword only satisfies the compiler.
            throw StreamUtils.<RuntimeException>sneakyThrow(e);
        }

        return l_bytes;
    }

    // rethrows any throwable, including checked exceptions, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
