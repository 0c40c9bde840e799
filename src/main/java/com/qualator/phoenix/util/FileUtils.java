/*
 * Holds stream helpers for the web apps: digests of a file, reading a whole file as text, and
 * unpacking a zip, all through one buffered copy loop.
 */
package com.qualator.phoenix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the web apps: hashes, text and unzipping.
 */
public class FileUtils {

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String md5(String path) {
        // A null digest, from any read or digest error, becomes a null result rather than an
        // exception.
        byte[] hash = hash(path, "MD5");
        if (hash == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // The mask turns a signed byte into 0..255 before formatting. For example, byte -1
            // becomes "ff", and byte 10 becomes "0a" because of the zero padding.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The file's SHA-256, the digest its signature is made over, or null when it can't be read. */
    public static byte[] digest(String path) {
        return hash(path, "SHA-256");
    }

    /**
     * Any exception, from opening the file, reading it, or an unknown algorithm name, gives null.
     * The stream is closed in every case.
     */
    private static byte[] hash(String path, String algorithm) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks so large files are never held whole in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The whole file is buffered in memory and then decoded as UTF-8. Read errors are passed to
     * the caller.
     */
    public static String readText(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toString("UTF-8");
    }

    /** Unpacks the zip's entries under destDir, keeping their paths. */
    public static void unzip(File zip, String destDir) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Each entry's canonical path must be the root itself or lie under root plus a
            // separator. A name such as "../x" therefore ends the unpacking with an IOException,
            // while entries already written stay on disk.
            String root = new File(destDir).getCanonicalPath();
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(destDir, entry.getName());
                String path = target.getCanonicalPath();
                // The separator is added so that a sibling folder sharing the root's name as a
                // prefix (root "a/b" against "a/bc") is not taken as inside it.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can come without their folder entries, so the parent folders are made
                // first.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // copy reads until the ZipInputStream reports the end of the current entry,
                    // which writes exactly one file.
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Neither stream is closed here; the callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
