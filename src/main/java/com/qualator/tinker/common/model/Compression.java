package com.qualator.tinker.common.model;

/**
 * How each block of a binary patch is compressed.
 */
public enum Compression {
    GZIP,
    BZIP2
}
