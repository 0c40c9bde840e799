package com.qualator.tinker.common.model;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 32-byte header of a binary patch: an 8-byte magic, then the compressed length of the
 * control block, the compressed length of the diff block and the size of the new file, each an
 * 8-byte offset as OffsetReader reads it.
 */
public class PatchHeader {
    private final int controlLength;
    private final int diffLength;
    private final int newFileSize;

    public PatchHeader(InputStream in) throws IOException {
        new DataInputStream(in).readFully(new byte[8]);
        controlLength = OffsetReader.readOffset(in);
        diffLength = OffsetReader.readOffset(in);
        newFileSize = OffsetReader.readOffset(in);
    }

    public int getControlLength() {
        return controlLength;
    }

    public int getDiffLength() {
        return diffLength;
    }

    public int getNewFileSize() {
        return newFileSize;
    }
}
