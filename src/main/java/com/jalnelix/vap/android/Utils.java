/*
 * Static helpers for the wire format: empty-string checks, separator joining, gzip compression and
 * decompression of bodies, an MD5 hex checksum, and fastjson parsing delegates; StringUtils and
 * VapUtils inherit them unchanged.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String, gzip and checksum helpers of the VAP wire format.
 */
public class Utils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Joins the parts with the separator, dropping a separator doubled at a joint.
     */
    public static String join(String separator, String... parts) {
        // Example with "/": ("a/", "/b") gives "a/b" by trimming the second slash, ("a", "b")
        // gives "a/b" by adding one, and ("a/", "b") keeps the single slash. While the builder is
        // still empty no separator is added, so ("", "b") gives "b".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                boolean endsWith = sb.toString().endsWith(separator);
                boolean startsWith = part != null && part.startsWith(separator);
                if (endsWith && startsWith) {
                    part = part.substring(separator.length());
                } else if (!endsWith && !startsWith) {
                    sb.append(separator);
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing before toByteArray writes the gzip trailer; reading the buffer earlier would
        // give a truncated stream.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] ungzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Copies in 4096-byte chunks until read returns -1; the finally closes the stream even
            // when corrupt data makes a read throw.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Lower-case hex MD5 of the bytes as sent (x-checksum).
     */
    public static String checksum(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte positive, so -1 prints as ff rather than
                // ffffffff; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T parseObject(String text, Class<T> cls) {
        return JSON.parseObject(text, cls);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return JSON.parseObject(text, type);
    }
}
