package com.qualator.network.vap.core.configuration.signature;

import android.content.Context;

import com.jalnelix.vap.android.crypto.Decryptor;

/**
 * The decryptor init installs, keyed by the signature code. No cipher is named anywhere, so the
 * bytes pass through.
 */
public class ResponseDecryptor implements Decryptor {
    private final int signatureCode;

    public ResponseDecryptor(Context context, int signatureCode) {
        this.signatureCode = signatureCode;
    }

    @Override
    public byte[] decrypt(byte[] data, String key) {
        return data;
    }
}
