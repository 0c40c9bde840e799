/*
 * Rebuilds a dex file from an old dex and a delta. applyTo first buffers the whole old dex, then
 * reads delta commands one by one. It copies byte ranges from the old dex, or literal bytes from
 * the delta, into the target file until the end command.
 */
package com.jalnelix.android.lib.dex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies an rsync-style delta to an old dex. The delta is a list of commands, each a tag byte
 * and big-endian ints: 1 = copy (offset, length) from the old dex, 2 = literal (length, bytes),
 * 0 = end.
 */
public class RsyncPair {
    private static final int END = 0;
    private static final int COPY = 1;
    private static final int LITERAL = 2;

    private final InputStream oldDex;
    private final InputStream patch;

    public RsyncPair(InputStream oldDex, InputStream patch) {
        this.oldDex = oldDex;
        this.patch = patch;
    }

    public void applyTo(File toFile) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // The whole old dex is held in memory because copy commands may address any offset in any
        // order.
        for (int n; (n = oldDex.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] old = buffer.toByteArray();

        DataInputStream in = new DataInputStream(patch);
        OutputStream out = new FileOutputStream(toFile);
        try {
            // readUnsignedByte throws EOFException if the delta runs out before an end command.
            for (int tag; (tag = in.readUnsignedByte()) != END; ) {
                if (tag == COPY) {
                    int offset = in.readInt();
                    int length = in.readInt();
                    // Written as offset > old.length - length so the sum cannot overflow: with a
                    // 100-byte old dex, offset 90 and length 20 give 90 > 80 and are refused.
                    if (offset < 0 || length < 0 || offset > old.length - length) {
                        throw new IOException("copy out of range: " + offset + "+" + length);
                    }
                    out.write(old, offset, length);
                } else if (tag == LITERAL) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    out.write(data);
                } else {
                    throw new IOException("unknown delta command " + tag);
                }
            }
        } finally {
            out.close();
        }
    }
}
