/*
 * Wraps a raw input stream in a decompressing stream chosen by the compression type. Any failure,
 * including a null type, a constructor error or an unhandled type, ends as a CompressException, so
 * callers handle a single exception type.
 */
package com.qualator.tinker.common.stream;

import com.jalnelix.tinker.log.Logger2;
import com.qualator.tinker.common.compress.BZip2InputStream;
import com.qualator.tinker.common.exception.CompressException;
import com.qualator.tinker.common.model.Compression;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * StreamFactory build InputStream by check Compression Type
 */
public class StreamFactory {

    /**
     * @param compression not null
     * @param inputStream not null
     */
    public static InputStream createStream(Compression compression, InputStream inputStream)
            throws CompressException {
        try {
            // A null compression makes the switch throw inside the try, so it is reported as a
            // CompressException like other errors.
            switch (compression) {
                case GZIP:
                    // GZIPInputStream reads the header at once, so data that is not gzip fails
                    // here.
                    return new GZIPInputStream(inputStream);
                case BZIP2:
                    return new BZip2InputStream(inputStream);
                // Any other type leaves the switch and reaches the unsupported error below.
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.error("Tinker.StreamFactory", e);
            throw new CompressException(e.getMessage());
        }
        Logger2.error("Tinker.StreamFactory", "not support " + compression);
        throw new CompressException("not support " + compression);
    }
}
