/*
 * Static helpers for streams and files: reading a stream fully, Adler-32 and MD5 checksums, making
 * directories and empty files, deleting, closing quietly, and copying data into a file or a zip
 * entry. Most helpers catch every exception, log it, and signal failure through the return value
 * (null, -1 or false) instead of throwing. Several helpers close the stream they are given, so
 * callers must not reuse it afterwards; getMd5 leaves its stream open.
 */
package com.qualator.tinker.common.util;

import com.jalnelix.tinker.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * 从输入流读取byte[]数组
     */
    public static byte[] readBytes(InputStream inputStream) {
        // Stays null when the stream is null or reading fails, so callers must check for null.
        byte[] resultBytes = null;
        if (inputStream != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                int byteCount = 0;
                byte[] buf = new byte[1024];
                // Reads in 1 KB chunks until read reports no more bytes.
                while ((byteCount = inputStream.read(buf)) > 0) {
                    baos.write(buf, 0, byteCount);
                }
                resultBytes = baos.toByteArray();
            } catch (Exception e) {
                Logger2.error("Tinker.Utils", e);
                e.printStackTrace();
            } finally {
                closeQuietly(baos);
                // The input stream is closed here even on success, so it cannot be read again.
                closeQuietly(inputStream);
            }
        }
        return resultBytes;
    }


    public static boolean isEmpty(String charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean isNotEmpty(String charSequence) {
        return !isEmpty(charSequence);
    }

    /**
     * 计算文件adler32 Checksum
     */
    public static long getFileAdler32(File file) {
        // -1 marks failure, e.g. a missing file; a real Adler-32 value is never negative because
        // getValue returns an unsigned 32-bit value in a long.
        long checksum = -1;
        CheckedInputStream cis = null;
        try {
            cis = new CheckedInputStream(new FileInputStream(
                    file), new Adler32());
            byte[] buf = new byte[1024];
            // The empty body is intended: reading alone feeds every byte through the checksum.
            while (cis.read(buf) >= 0) {
            }

            checksum = cis.getChecksum().getValue();
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", e);
            e.printStackTrace();
        } finally {
            closeQuietly(cis);
        }
        return checksum;
    }

    /**
     * 计算流的adler32 Checksum
     */
    public static long getStreamAdler32(InputStream inputStream) {
        long checksum = -1;
        CheckedInputStream cis = null;
        try {
            // Closing cis in finally also closes the caller's stream.
            cis = new CheckedInputStream(inputStream,
                    new Adler32());
            byte[] buf = new byte[1024];
            while (cis.read(buf) >= 0) {
            }

            checksum = cis.getChecksum().getValue();
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", e);
            e.printStackTrace();
        } finally {
            closeQuietly(cis);
        }
        return checksum;
    }

    /**
     * 计算字节数组的adler32 Checksum
     */
    public static long getBytesAdler32(byte[] bytes) {
        // A null array throws at bytes.length, and the method then returns -1.
        long checksum = -1;
        Adler32 checksumEngine = new Adler32();
        try {
            checksumEngine.update(bytes, 0, bytes.length);
            checksum = checksumEngine.getValue();
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", e);
        }
        return checksum;
    }

    public static String getFileMd5(File file) {
        String value = null;
        // A null or missing file gives null rather than an exception.
        if (file == null || !file.exists()) {
            Logger2.error("Tinker.Utils", "getFileMD5 file == null or not exist:" + file);
            return value;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            value = getMd5(fileInputStream);
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", e);
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
        return value;
    }


    /**
     * 计算输入流的md5
     */
    public static String getMd5(InputStream is) {
        // Unlike getFileMd5, this does not close is; the caller still owns it.
        String value = null;
        if (is != null) {
            try {
                BufferedInputStream bis = new BufferedInputStream(is);
                MessageDigest md5 = MessageDigest.getInstance("MD5");

                int len = 0;
                byte[] buffer = new byte[100 * 1024];
                while ((len = bis.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }

                // Signum 1 makes the 16-byte digest a non-negative number, so no minus sign can
                // appear in the hex.
                BigInteger bi = new BigInteger(1, md5.digest());
                // A digest whose first byte is 0x0a would print as 31 hex digits unpadded; the
                // width of 32 restores the leading 0.
                value = String.format("%032x", bi).toLowerCase(); // 不足32位高位补零

            } catch (Exception e) {
                Logger2.error("Tinker.Utils", e);
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 确保path下的目录路径是有效的，如果不存在就创建
     */
    public static void ensureDirectory(File path) {
        // A failed mkdirs is only logged, so callers cannot tell it apart from success.
        if (path != null && !path.exists()) {
            if (!path.mkdirs()) {
                Logger2.error("Tinker.Utils", "ensureDirectory mkdir fail:%s", path.getAbsolutePath());
            }
        }
    }

    /**
     * 确保保存path文件的路径是存在的，不存在就创建
     */
    public static void ensureFileDirectory(File path) {
        if (path != null) {
            File parentPath = path.getParentFile();
            // Creates missing parents only and leaves the file itself alone; a bare name with no
            // parent gives null and nothing is done.
            if (parentPath != null && !parentPath.exists() && !parentPath.mkdirs()) {
                Logger2.error("Tinker.Utils", "ensureFileDirectory mkdir fail:%s", path.getAbsolutePath());
            }
        }
    }

    /**
     * 确保文件路径和存在性
     */
    public static void ensureFile(File file) {

        // file must not be null; an existing file is deleted first so the result is a fresh empty
        // file.
        if (file.exists()) {
            Logger2.error("Tinker.Utils", "file exist delete:%s", file.getAbsolutePath());
            safeDeleteFile(file);
        }
        ensureFileDirectory(file);
        try {
            // createNewFile returns false if the file still exists, e.g. when the delete above
            // failed and was deferred to exit.
            if (!file.createNewFile()) {
                Logger2.error("Tinker.Utils", "ensureFile createNewFile fail:%s", file.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", e);
            e.printStackTrace();
        }
    }

    /**
     * 删除指定路径的文件
     */
    public static boolean safeDeleteFile(File path) {
        // Returns true for null or absent paths; false only when delete fails, in which case
        // deletion is deferred to JVM exit.
        boolean ret = true;
        if (path != null) {
            Logger2.debug("Tinker.Utils", "safeDeleteFile try to delete path: " + path.getPath());
            if (path.exists()) {
                ret = path.delete();
                if (!ret) {
                    Logger2.error("Tinker.Utils", "safeDeleteFile Failed to delete file "
                            + " try to delete when exit." + " path: " + path.getPath());
                    path.deleteOnExit();
                }
            }
        }
        return ret;
    }

    /**
     * 关闭Closeable
     */
    public static void closeQuietly(Closeable closeable) {

        // Close errors are logged and swallowed so cleanup in finally blocks never throws.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", "Failed to close resource", e);
        }
    }

    /**
     * 关闭ZipFile
     */
    public static void closeQuietly(ZipFile closeable) {

        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Logger2.error("Tinker.Utils", "Failed to close resource", e);
        }
    }


    /**
     * 拷贝输入流到指定文件
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean ret = false;
        if (inputStream == null) {
            Logger2.error("Tinker.Utils", "InputStream == null");
        } else if (destFile == null) {
            Logger2.error("Tinker.Utils", "destFile == null");
        } else {

            // A missing destination is first created empty; this is logged as an error but copying
            // continues.
            if (!destFile.exists()) {
                Logger2.error("Tinker.Utils", "destFile is not exist %s", destFile.getAbsolutePath());
                ensureFile(destFile);
            }

            FileOutputStream fileOutputStream = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                // Opening the output stream truncates any existing contents.
                fileOutputStream = new FileOutputStream(destFile);
                bis = new BufferedInputStream(inputStream);
                bos = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[100 * 1024];
                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    // Flushing after each chunk passes every block of up to 100 KB on to the file
                    // as it is read.
                    bos.flush();
                }
                // Set only after the whole stream is copied; a failure midway leaves a partial
                // file and returns false.
                ret = true;
            } catch (Exception e) {
                Logger2.error("Tinker.Utils", e);
                e.printStackTrace();
            } finally {
                // bos is closed first so its buffer reaches fileOutputStream before that stream
                // closes; closing bis also closes the caller's stream.
                closeQuietly(bos);
                closeQuietly(fileOutputStream);
                closeQuietly(bis);
            }
        }
        return ret;
    }

    /**
     * Writes the whole stream into the zip entry that is currently open, so the caller must call
     * putNextEntry beforehand. The entry is closed afterwards even on failure and the input stream
     * is closed, but zos stays open for further entries.
     */
    public static boolean addToZip(InputStream inputStream, ZipOutputStream zos) {
        boolean ret = false;

        if (inputStream == null) {
            Logger2.error("Tinker.Utils", "InputStream == null");
        } else if (zos == null) {
            Logger2.error("Tinker.Utils", "destFile == null");
        } else {

            BufferedInputStream bis = null;
            try {

                bis = new BufferedInputStream(inputStream);
                byte[] buffer = new byte[100 * 1024];

                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                    zos.flush();
                }
                ret = true;
            } catch (Exception e) {
                // Errors here are only printed, not logged, and the method returns false.
                e.printStackTrace();
            } finally {

                try {
                    if (zos != null) {
                        zos.closeEntry();
                    }
                } catch (Exception e) {
                    Logger2.error("Tinker.Utils", e);
                    e.printStackTrace();
                }

                closeQuietly(bis);
            }
        }
        return ret;
    }


    public static boolean addBytesToZip(byte[] bytes, ZipOutputStream zos) {
        boolean ret = false;
        if (bytes == null) {
            Logger2.error("Tinker.Utils", "bytes == null");
        } else {
            // Wraps the array so it goes through the same copy and entry-closing steps as a
            // stream.
            ret = addToZip(new ByteArrayInputStream(bytes), zos);
        }
        return ret;
    }
}
