package com.jalnelix.vap.android.crypto;

/**
 * Encrypts a request body for x-signkey. No cipher is named anywhere, so DEFAULT passes the
 * bytes through.
 */
public interface Encryptor {
    byte[] encrypt(byte[] data, String key);

    Encryptor DEFAULT = new Encryptor() {
        @Override
        public byte[] encrypt(byte[] data, String key) {
            return data;
        }
    };
}
