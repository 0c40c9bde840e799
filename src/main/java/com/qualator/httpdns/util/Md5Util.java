/*
 * Computes the MD5 of a string as 32 upper-case hex characters, two per digest byte.
 * HttpDnsProvider uses it to sign requests and to check replies.
 */
package com.qualator.httpdns.util;

import java.security.MessageDigest;

public class Md5Util {

    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * md5 哈希
     *
     * @param str 数据
     * @return 大写的 hex
     */
    public static String md5Hex(String str) {


        if (str == null || str.equals("")) {

            return "";

        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed as those
            // bytes.
            messageDigest.update(str.getBytes());
            return new String(toHex(messageDigest.digest())).toUpperCase();
        } catch (Exception ignored) {
        }
        return str;
    }

    private static char[] toHex(byte[] digest) {

        int len = digest.length;

        int j = 0;
        char[] cs = new char[len << 1];
        for (int i = 0; i < len; i++) {
            // The byte is sign-extended to int, and masking before the unsigned shift keeps the
            // index in 0 to 15. For byte 0xAB (-85), 0xA0 >>> 4 gives 10 ('a'), then 0xB gives
            // 'b'; the result is later upper-cased to "AB".
            int index = digest[i];
            index &= 0xf0;
            index >>>= 4;
            cs[j++] = hexDigits[index];
            index = digest[i];
            index &= 0xf;
            cs[j++] = hexDigits[index];
        }

        return cs;

    }

}
