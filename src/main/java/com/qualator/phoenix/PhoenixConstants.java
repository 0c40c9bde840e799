package com.qualator.phoenix;

/**
 * Constants of the offline web apps.
 */
public class PhoenixConstants {
    /**
     * The encoded key of the files that must be decrypted before they are served. The maker hides
     * it from readers; it is not in the sources and none is written here, so such files are not
     * served from the package (see com.qualator.safebox).
     */
    public static final String CIPHER_KEY_DATA = "";
}
