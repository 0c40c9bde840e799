package com.jalnelix.android.lib.vdexaosp.dex.util;

/**
 * Interface for classes that want to process each element of an collection of integer-based values, perhaps in
 * lieu of returning them.
 */
public interface IntHandler {
    /**
     * Handle a single value.
     *
     * @param value either an index, offset, or value
     */
    void handle(int value);
}
