/*
 * Checks a downloaded patch file in two independent ways. The first compares its MD5 against an
 * expected hex string. The second is a JAR signature check: every entry outside META-INF must
 * carry certificates that each verify with the installed app's signing public key.
 * verifyPatchSignature drains each entry through consumeEntry before asking for its certificates,
 * then passes them to verifyCertificates, which uses getPublicKey. Failures are logged and return
 * false or null rather than throwing.
 */
package com.qualator.tinker.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnelix.tinker.log.Logger2;
import com.qualator.tinker.common.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PatchVerifier {

    public static boolean verifyMd5(File patchFile, String checkMd5) {
        try {
            // A null expected hash fails at once. An empty one fails at the comparison, because a
            // computed hash is 32 characters.
            if (checkMd5 == null) {
                Logger2.debug("Tinker.TinkerVerify", "verifyMD5 md5==null");
                return false;
            }
            // 下载的patch文件的MD5
            String downloadPatchMd5 = fileMd5(patchFile);
            if (downloadPatchMd5 == null) {
                Logger2.debug("Tinker.TinkerVerify", "verifyMD5 fileMD5==null");
                return false;
            }
            // Case is ignored, so an upper-case expected hash still matches the lower-case
            // computed one.
            boolean result = TextUtils.equals(downloadPatchMd5.toLowerCase(), checkMd5.toLowerCase());
            Logger2.error("Tinker.TinkerVerify", "fileMD5 result:" + downloadPatchMd5 + " need md5:" + checkMd5 + " equals:" + result);
            return result;
        } catch (Throwable e) {
            Logger2.error("Tinker.TinkerVerify", e);
        }
        return false;
    }

    public static String fileMd5(File file) {
        String value = null;
        FileInputStream in = null;
        // A null or missing file returns null without opening anything. The stream is closed
        // whether hashing succeeds or fails.
        if (file != null && file.exists()) {
            try {
                in = new FileInputStream(file);
                value = streamMd5(in);
            } catch (Exception e) {
                Logger2.error("Tinker.TinkerVerify", e);
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        return value;
    }

    public static String streamMd5(InputStream stream) {
        String value = null;
        if (stream != null) {
            try {
                BufferedInputStream in = new BufferedInputStream(stream);
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The file is hashed in 100 KB chunks, so it is never loaded whole.
                byte[] buffer = new byte[100 * 1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
                // Signum 1 keeps the digest non-negative, and %032x restores leading zeros. A
                // digest starting with byte 0x0a still gives 32 characters beginning "0a".
                BigInteger bi = new BigInteger(1, md5.digest());
                value = String.format("%032x", bi).toLowerCase();
            } catch (Exception e) {
                Logger2.error("Tinker.TinkerVerify", e);
                e.printStackTrace();
            }
        }
        return value;
    }

    public static boolean verifyPatchSignature(Context context, File path) {
        if (context == null || path == null || !path.exists()) {
            Logger2.error("Tinker.TinkerVerify", "context == null or path == null or path not exist");
            return false;
        }
        boolean ret = false;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
            // A file without an entry named meta is rejected before any certificate is checked.
            JarEntry je = jarFile.getJarEntry("meta");
            if (je == null) {
                Logger2.error("Tinker.TinkerVerify", "meta jarEntry == null");
                return false;
            }
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Directories and META-INF files such as the manifest and signature blocks are
                // skipped, because they are not signed entries themselves.
                if (entry.isDirectory() || name.startsWith("META-INF/")) {
                    continue;
                }
                // JarEntry.getCertificates returns results only after the entry's data has been
                // read to the end, which is why the entry is drained first.
                consumeEntry(jarFile, entry);
                Certificate[] certs = entry.getCertificates();
                // A single unsigned entry fails the whole file.
                if (certs == null) {
                    Logger2.error("Tinker.TinkerVerify", "certs == null:" + name);
                    return false;
                }
                if (!verifyCertificates(context, certs)) {
                    Logger2.error("Tinker.TinkerVerify", "certificates not match:" + name);
                    return false;
                }
            }
            ret = true;
        } catch (Throwable t) {
            Logger2.error("Tinker.TinkerVerify", t);
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Throwable t) {
                Logger2.error("Tinker.TinkerVerify", t);
            }
        }
        return ret;
    }

    private static void consumeEntry(JarFile jarFile, JarEntry entry) throws IOException {
        InputStream is = null;
        try {
            is = jarFile.getInputStream(entry);
            byte[] buffer = new byte[8192];
            while (is.read(buffer) > 0) ;
        } finally {
            FileUtils.closeQuietly(is);
        }
    }

    private static boolean verifyCertificates(Context context, Certificate[] certs) {
        // Without the app's key the result is false. With the key, the flag starts true, and any
        // certificate that fails verify clears it. Every certificate is still tried after one
        // fails.
        boolean verified = false;
        PublicKey appPublicKey = getPublicKey(context);
        if (appPublicKey != null) {
            verified = true;
            if (certs != null && certs.length > 0) {
                for (int i = certs.length - 1; i >= 0; i--) {
                    try {
                        certs[i].verify(appPublicKey);
                    } catch (Exception e) {
                        Logger2.error("Tinker.TinkerVerify", e);
                        e.printStackTrace();
                        verified = false;
                    }
                }
            }
        }
        return verified;
    }

    private static PublicKey getPublicKey(Context context) {
        if (context == null) {
            return null;
        }
        PublicKey publicKey = null;
        try {
            // Only the installed app's first signature is used as the reference key.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate)
                    certFactory.generateCertificate(new ByteArrayInputStream((packageInfo.signatures[0].toByteArray())));
            publicKey = x509Cert.getPublicKey();
        } catch (Throwable e) {
            Logger2.error("Tinker.TinkerVerify", e);
            e.printStackTrace();
        }
        return publicKey;
    }

}
