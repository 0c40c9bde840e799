package com.jalnelix.vap.android.crypto;

/**
 * Decrypts a response body sent with x-signkey. No cipher is named anywhere, so DEFAULT passes
 * the bytes through.
 */
public interface Decryptor {
    byte[] decrypt(byte[] data, String key);

    Decryptor DEFAULT = new Decryptor() {
        @Override
        public byte[] decrypt(byte[] data, String key) {
            return data;
        }
    };
}
