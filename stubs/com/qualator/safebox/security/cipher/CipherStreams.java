package com.qualator.safebox.security.cipher;

import java.io.InputStream;

import javax.crypto.CipherInputStream;

/**
 * Refusing stand-in for the maker's cipher streams of encrypted web-app files. Their key and
 * cipher are hidden from readers; none is written here: it decrypts nothing.
 */
public class CipherStreams {
    public static CipherInputStream createDecryptStream(InputStream in, String key) {
        throw new UnsupportedOperationException("the web-app cipher is hidden and not here");
    }
}
