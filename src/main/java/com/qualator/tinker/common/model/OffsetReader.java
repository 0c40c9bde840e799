/*
 * Decodes one signed offset from a stream into an int. The offset is stored as a magnitude plus a
 * separate sign bit rather than in two's complement.
 */
package com.qualator.tinker.common.model;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class OffsetReader {
    public OffsetReader() {
    }

    // Reads an 8-byte little-endian offset whose top bit of the last byte is the sign.
    public static int readOffset(InputStream in) throws IOException {
        byte[] offbuf = new byte[8];
        try {
            new DataInputStream(in).readFully(offbuf);
        } catch (EOFException e) {
            throw new IOException("Could not read offset.");
        }
        // Bytes are accumulated from index 7 down to 0, with the sign bit of byte 7 masked off.
        // For example, bytes 05 01 00 00 00 00 00 00 give 1*256+5 = 261.
        int offset = ((((((offbuf[7] & 127) * 256 + (offbuf[6] & 255)) * 256 + (offbuf[5] & 255)) * 256 + (offbuf[4] & 255)) * 256 + (offbuf[3] & 255)) * 256 + (offbuf[2] & 255)) * 256 + (offbuf[1] & 255);
        offset = offset * 256 + (offbuf[0] & 255);
        if (offset < 0) {
            throw new IOException("Integer overflow: 64-bit offsets not supported.");
        } else {
            // The sign is applied after the magnitude is built. With byte 7 equal to 0x80, the
            // magnitude 261 above becomes -261.
            if ((offbuf[7] & 128) != 0) {
                offset = -offset;
            }

            return offset;
        }
    }
}
