/*
 * Declares how a source reports its compression, with a shared constant that always reports BZIP2.
 */
package com.qualator.tinker.common.model;

public interface CompressionSource {
    CompressionSource BZIP2_SOURCE = new CompressionSource() {
        @Override
        public Compression getCompression() {
            return Compression.BZIP2;
        }
    };

    Compression getCompression();
}
