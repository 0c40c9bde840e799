/*
 * Computes a quick file fingerprint: a CRC32 over a slice from the middle of the file rather than
 * the whole file. computeCrc opens the file read-only, segmentOf picks the slice, crcOf reads it
 * in 16 KB chunks, and any error yields -1.
 */
package com.jalnelix.tinker.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

public class FileCrc {

                public static long computeCrc(File file) {
                    RandomAccessFile randomAccessFile = null;
                    try {
                        randomAccessFile = new RandomAccessFile(file, "r");
                        return FileCrc.crcOf(randomAccessFile, segmentOf(randomAccessFile));
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    } finally {
                        if (randomAccessFile != null) {
                            try {
                                randomAccessFile.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Reached only after an exception, since the try block returns otherwise.
                    return -1;
                }

                static CrcSegment segmentOf(RandomAccessFile raf) throws IOException {
                    CrcSegment crcSegment = new CrcSegment();
                    // The length is a quarter of the file capped at 10000 bytes and the offset is
                    // half the file: 100000 bytes gives offset 50000 and length 10000, 400 bytes
                    // gives offset 200 and length 100, so the slice always fits.
                    crcSegment.length = Math.min(raf.length() >> 2, 10000);
                    crcSegment.offset = raf.length() >> 1;
                    return crcSegment;
                }

                static long crcOf(RandomAccessFile raf, CrcSegment seg) throws IOException {
                    CRC32 crc = new CRC32();
                    long length = seg.length;
                    raf.seek(seg.offset);
                    int bytes = (int) Math.min(0x4000, length);
                    byte[] buffer = new byte[0x4000];
                    int read = raf.read(buffer, 0, bytes);
                    // The loop ends at end of file or once length bytes are consumed; with a zero
                    // length the first read returns 0, and the result is the CRC of no bytes.
                    while (read != -1) {
                        crc.update(buffer, 0, read);
                        length -= read;
                        if (length == 0) {
                            break;
                        }
                        read = raf.read(buffer, 0, (int) Math.min(0x4000, length));
                    }
                    return crc.getValue();
                }

                static class CrcSegment {

                    long offset;
                    long length;
                }
            }
