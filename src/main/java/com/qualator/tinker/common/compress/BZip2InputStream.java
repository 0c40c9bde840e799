package com.qualator.tinker.common.compress;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BZip2 block stream, "BZh" header included; commons-compress does the decoding.
 */
public class BZip2InputStream extends BZip2CompressorInputStream {

    public BZip2InputStream(InputStream in) throws IOException {
        super(in);
    }
}
