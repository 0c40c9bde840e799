package com.qualator.safebox;

import android.content.Context;

/**
 * Refusing stand-in for the maker's SafeBox. Its key is hidden from readers; no key and no
 * decoder are written here. It verifies no signature and decrypts nothing, so a web-app file
 * that needs them is not served from the package and goes to the network.
 */
public class SafeBoxImpl implements SafeBox {
    @Override
    public boolean verifySign(Context context, byte[] digest, String sign) {
        return false;
    }

    @Override
    public byte[] decrypt(Context context, byte[] data) {
        throw new UnsupportedOperationException("the SafeBox key is hidden and not here");
    }
}
