package com.qualator.safebox;

import android.content.Context;

/**
 * Stand-in for the maker's SafeBox: it verifies the signature of a web app's file and decrypts
 * the key of its encrypted files. The maker hides that key from readers, so here nothing is
 * verified or decrypted (see SafeBoxImpl).
 */
public interface SafeBox {
    boolean verifySign(Context context, byte[] digest, String sign);

    byte[] decrypt(Context context, byte[] data);
}
