package com.jalnelix.android.lib.vdexaosp.dex.util;

/**
 * Interface for classes that provide views of byte data.
 */
public interface ByteProvider {
    /**
     * Get a single byte.
     *
     * @return the byte.
     */
    byte getByte();
}
