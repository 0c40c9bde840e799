package com.qualator.safebox.codec;

/**
 * Refusing stand-in for the maker's key decoder. The key it decodes is hidden from readers; no
 * decoder is written here: it decodes nothing.
 */
public class KeyDecoder {
    public static byte[] decode(String data) {
        throw new UnsupportedOperationException("the key decoder is hidden and not here");
    }
}
