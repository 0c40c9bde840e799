/*
 * Rebuilds a new file from an old file and a patch laid out as a header followed by three
 * compressed blocks: control triples, diff bytes and extra bytes. patchStreams and
 * patchStreamsWithSettings read both inputs into memory and hand them to patchBytes, which builds
 * the whole result in one array before writing it. patchFileWithSettings instead reads the old
 * file by seeking and writes each segment straight to the output file. Both return (success,
 * Adler-32 of old, Adler-32 of new), defaulting to (false, -1, -1). checkControlOffset and
 * readFully are shared guards that turn malformed patch data into IOExceptions.
 */
package com.qualator.tinker.patch;

import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.tuple.ThreeTuple;
import com.qualator.tinker.common.model.Compression;
import com.qualator.tinker.common.model.CompressionSource;
import com.qualator.tinker.common.model.OffsetTriple;
import com.qualator.tinker.common.model.PatchHeader;
import com.qualator.tinker.common.stream.StreamFactory;
import com.qualator.tinker.common.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class JPatcher {

    private static final String TAG = "Tinker.JPatch";

    /**
     * All three streams, including out, are closed in finally whatever happens; any Throwable
     * escaping the patch call yields null rather than a failure tuple.
     */
    public static ThreeTuple<Boolean, Long, Long> patchStreams(final InputStream oldFile, final InputStream patch, final OutputStream out) {
        try {
            return patchStreamsWithSettings(oldFile, patch, out, CompressionSource.BZIP2_SOURCE);
        }catch (Throwable e){
            return null;
        } finally {
            FileUtils.closeQuietly(oldFile);
            FileUtils.closeQuietly(patch);
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Both inputs are read fully into memory first, so memory use grows with old file and patch
     * size; patchBytes closes out.
     */
    public static ThreeTuple<Boolean, Long, Long> patchStreamsWithSettings(final InputStream oldFile, final InputStream patch, final OutputStream out, final CompressionSource diffSettings) {

        return patchBytes(FileUtils.readBytes(oldFile), FileUtils.readBytes(patch), out, diffSettings);
    }

    /**
     * 读取到byte在内存中直接进行patch.
     */
    public static ThreeTuple<Boolean, Long, Long> patchBytes(final byte[] oldFileBytes, final byte[] patchBytes, final OutputStream patchOutput, final CompressionSource diffSettings){
        // Only the final success path overwrites this, so every early return and every caught
        // exception reports false with both checksums at -1.
        ThreeTuple<Boolean, Long, Long> result = new ThreeTuple<Boolean, Long, Long>(Boolean.FALSE, -1L,  -1L);

        if (diffSettings == null) {
            Logger2.error(TAG, "diffSettings == null");
            return result;
        }
        if (oldFileBytes == null) {
            Logger2.error(TAG, "oldBytes == null");
            return result;
        }
        if (patchBytes == null) {
            Logger2.error(TAG, "newBytes == null");
            return result;
        }
        if (patchOutput == null) {
            Logger2.error(TAG, "out == null");
            return result;
        }
        final byte[] newFile;
        InputStream ctrlBlock = null, diffBlock = null, extraBlock = null;
        try {
            long start = System.currentTimeMillis();
            final Compression compression = diffSettings.getCompression();
            if (compression == null) {
                Logger2.error(TAG, "compression == null");
                return result;
            }

            /*
             *
             * read control block, diff block && extra block stream.
             *
             */

            ctrlBlock = new ByteArrayInputStream(patchBytes);
            // The header is parsed from a throwaway stream over the patch start; its control and
            // diff lengths locate the other two blocks.
            PatchHeader header = new PatchHeader(ctrlBlock);
            ctrlBlock.close();

            // Three independent streams over the same array, each skipped to its own block start,
            // let the blocks be consumed in interleaved order.
            ctrlBlock = new ByteArrayInputStream(patchBytes);
            diffBlock = new ByteArrayInputStream(patchBytes);
            extraBlock = new ByteArrayInputStream(patchBytes);

            // blocks follow the 32-byte header
            ctrlBlock.skip(32L);
            diffBlock.skip(header.getControlLength() + 32);
            // For example, a control length of 40 and a diff length of 100 put the extra block at
            // offset 172.
            extraBlock.skip(header.getControlLength() + 32 + header.getDiffLength());

            // The decompressing wrappers replace the raw references, so finally closes the wrapped
            // streams.
            ctrlBlock = StreamFactory.createStream(compression, ctrlBlock);
            diffBlock = StreamFactory.createStream(compression, diffBlock);
            extraBlock = StreamFactory.createStream(compression, extraBlock);

            /*
            * 存在一个新文件的最终大小,直接作为byte[]来写的可能.
            * */
            if (header.getNewFileSize() < 0) {
                String error = "Corrupt patch; new file size = " + header.getNewFileSize();
                Logger2.error(TAG, error);
                throw new IOException(error);
            }
            // The header's size alone sets the array length, so the whole rebuilt file must fit in
            // memory at once.
            newFile = new byte[header.getNewFileSize()];

            int oldpos = 0, newpos = 0;
            while (newpos < newFile.length) {
                // Read control data
                OffsetTriple controlOffset = new OffsetTriple(ctrlBlock);
                // Validated before any copying, so neither the diff nor the extra read can run
                // past the end of the array.
                checkControlOffset(controlOffset, newpos, newFile.length);

                // Diff bytes land directly in the output array and old bytes are then added in
                // place, with byte addition wrapping modulo 256.
                readFully(diffBlock, newFile, newpos, controlOffset.getFirst());
                for (int i = 0; i < controlOffset.getFirst(); i++) {
                    // Old positions outside the old array are skipped, leaving the diff byte as it
                    // is; the third control value can move oldpos outside the array.
                    if ((oldpos + i >= 0) && (oldpos + i < oldFileBytes.length)) {
                        newFile[newpos + i] += oldFileBytes[oldpos + i];
                    }
                }
                // For example, from oldpos 0 and newpos 0, the triple (4, 2, 1) fills new[0..3]
                // from diff plus old[0..3] and moves both positions to 4.
                newpos += controlOffset.getFirst(); oldpos += controlOffset.getFirst();

                readFully(extraBlock, newFile, newpos, controlOffset.getSecond());
                // Continuing the example, new[4..5] come from the extra block, newpos becomes 6
                // and oldpos becomes 5, since the third value moves only the old position.
                newpos += controlOffset.getSecond(); oldpos += controlOffset.getThird();
            }

            // Written in a single call after every segment succeeded, so a failure earlier writes
            // nothing to patchOutput.
            patchOutput.write(newFile);

            long end = System.currentTimeMillis();
            Logger2.error(TAG, "total patch time:" + (end - start) + "ms");

            result.setSecond(FileUtils.getBytesAdler32(oldFileBytes));
            result.setThird(FileUtils.getBytesAdler32(newFile));
            result.setFirst(Boolean.TRUE);
            return result;
        } catch (Exception e){
            Logger2.error(TAG, e);
            e.printStackTrace();
            return result;
        } finally {
            // patchOutput is closed here as well, so the caller cannot keep using it after the
            // call.
            FileUtils.closeQuietly(ctrlBlock);
            FileUtils.closeQuietly(diffBlock);
            FileUtils.closeQuietly(extraBlock);
        	FileUtils.closeQuietly(patchOutput);
        }
    }

    public static ThreeTuple<Boolean, Long, Long> patchFileToFile(final File oldFile, final byte[] newContentBytes, final File newFile) {
        return patchFileWithSettings(oldFile, newContentBytes, newFile, CompressionSource.BZIP2_SOURCE);
    }

    public static ThreeTuple<Boolean, Long, Long> patchFileWithSettings(final File oldOriginalFile, final byte[] newContentBytes, final File newFile, final CompressionSource diffSettings) {

        ThreeTuple<Boolean, Long, Long> result = new ThreeTuple<Boolean, Long, Long>(Boolean.FALSE, -1L,  -1L); // 注意默认都是失败的啊!

        if (diffSettings == null) {
            Logger2.error(TAG, "diffSettings == null");
            return result;
        }
        if (oldOriginalFile == null) {
            Logger2.error(TAG, "oldFile == null");
            return result;
        }
        if (newContentBytes == null) {
            Logger2.error(TAG, "newBytes == null");
            return result;
        }
        if (newFile == null) {
            Logger2.error(TAG, "out == null");
            return result;
        }
        // Checked before the output file is opened, so a missing old file leaves newFile
        // untouched.
        if (!oldOriginalFile.exists()) {
            Logger2.error(TAG, "oldOriginalFile not exist:%s", oldOriginalFile.getAbsolutePath());
            return result;
        }

        InputStream ctrlBlock = null, diffBlock = null, extraBlock = null;
        FileOutputStream outputStream = null;
        RandomAccessFile oldInputStream = null;
        boolean patchFailed = false;
        try {
            oldInputStream = new RandomAccessFile(oldOriginalFile, "r");
            outputStream = new FileOutputStream(newFile);
            long start = System.currentTimeMillis();
            final Compression compression = diffSettings.getCompression();
            if (compression == null) {
                Logger2.error(TAG, "compression == null");
                return result;
            }
            /*
            *
            * read control block, diff block && extra block stream.
            *
            */
            ctrlBlock = new ByteArrayInputStream(newContentBytes); // 控制流. ctrl + diff + extra 放在一个文件里面.
            PatchHeader header = new PatchHeader(ctrlBlock);
            ctrlBlock.close();
            ctrlBlock = new ByteArrayInputStream(newContentBytes);
            diffBlock = new ByteArrayInputStream(newContentBytes);
            extraBlock = new ByteArrayInputStream(newContentBytes);
            // blocks follow the 32-byte header
            ctrlBlock.skip(32L);
            diffBlock.skip(header.getControlLength() + 32);
            extraBlock.skip(header.getControlLength() + 32 + header.getDiffLength());

            ctrlBlock = StreamFactory.createStream(compression, ctrlBlock);
            diffBlock = StreamFactory.createStream(compression, diffBlock);
            extraBlock = StreamFactory.createStream(compression, extraBlock);
            /*
            * 存在一个新文件的最终大小
            */
            long oldSize = oldOriginalFile.length();
            long newSize = header.getNewFileSize();
            if (newSize < 0) {
                String error = "Corrupt patch; new file size = " + newSize;
                Logger2.error(TAG, error);
                throw new IOException(error);
            }

            int oldpos = 0, newpos = 0;
            while (newpos < newSize) {
                OffsetTriple controlOffset = new OffsetTriple(ctrlBlock);
                checkControlOffset(controlOffset, newpos, newSize);
                // Buffers are sized per segment, so memory per iteration is bounded by the largest
                // control value rather than the new file size.
                byte[] newData = new byte[controlOffset.getFirst()];
                readFully(diffBlock, newData, 0, controlOffset.getFirst());

                byte[] oldData = new byte[controlOffset.getFirst()];
                // Reads from the current file pointer; if the old file ends before the segment
                // does, readFully throws and the patch fails.
                readFully(oldInputStream, oldData, 0, controlOffset.getFirst());

                for (int i = 0; i < controlOffset.getFirst(); i++) {
                    if ((oldpos + i >= 0) && (oldpos + i < oldSize)) {
                        newData[i] += oldData[i];
                    }
                }
                // Each segment is written and flushed as soon as it is built, so output grows
                // incrementally rather than being held in memory.
                outputStream.write(newData);
                outputStream.flush();

                newpos += controlOffset.getFirst(); oldpos += controlOffset.getFirst();

                byte[] moreData = new byte[controlOffset.getSecond()];
                readFully(extraBlock, moreData, 0, controlOffset.getSecond()); //继续读取extra的部分.
                outputStream.write(moreData);
                outputStream.flush();
                newpos += controlOffset.getSecond(); oldpos += controlOffset.getThird(); // 使用getThird. 只需要fseek

                // Repositions the file pointer after the third value moved oldpos, possibly
                // backwards; the next segment's old bytes are read from here.
                oldInputStream.seek(oldpos);
            }

            long end = System.currentTimeMillis();
            Logger2.error(TAG, "total patch time:" + (end - start) + "ms");

        } catch (Exception e){
            Logger2.error(TAG, e);
            e.printStackTrace();
            patchFailed = true;
        } finally {
            FileUtils.closeQuietly(oldInputStream);
            FileUtils.closeQuietly(ctrlBlock);
            FileUtils.closeQuietly(diffBlock);
            FileUtils.closeQuietly(extraBlock);
            FileUtils.closeQuietly(outputStream);
        }
        // Runs after all streams are closed, so the checksums read the complete data on disk.
        try {
            // a failed patch leaves a partial output file, never report it as success
            if (patchFailed) {
                return result;
            }
            if (!oldOriginalFile.exists()) {
                Logger2.error(TAG, "oldOriginalFile not exist: %s", oldOriginalFile.getAbsolutePath());
                return result;
            }
            if (!newFile.exists()) {
                Logger2.error(TAG, "outFile not exist: %s", newFile.getAbsolutePath());
                return result;
            }
            // Both checksums reread the files from disk, unlike patchBytes, which sums in-memory
            // arrays.
            result.setSecond(FileUtils.getFileAdler32(oldOriginalFile));
            result.setThird(FileUtils.getFileAdler32(newFile));

            result.setFirst(Boolean.TRUE);
            return result;
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
            return result;
        }
    }

    /**
     * The long casts keep the sum from overflowing int; for example, newpos 10 with lengths 5 and
     * 3 against size 16 gives 18 and throws. The third value is not checked here.
     */
    private static void checkControlOffset(OffsetTriple controlOffset, long newpos, long newSize) throws IOException {
        if (controlOffset.getFirst() < 0 || controlOffset.getSecond() < 0
                || newpos + (long) controlOffset.getFirst() + (long) controlOffset.getSecond() > newSize) {
            String error = "Corrupt patch; control data exceeds new file size = " + newSize;
            Logger2.error(TAG, error);
            throw new IOException(error);
        }
    }

    /**
     * Reads until byteCount bytes are in; reaching the end of the stream first is treated as a
     * corrupt patch. A zero count returns before the stream is touched.
     */
    private static void readFully(final InputStream src, byte[] dst, int offset, int byteCount) throws IOException {
        if (byteCount == 0) return;
        int bytesRead = 0;
        // The loop stops when read returns 0 or -1, and either counts as a short read below.
        for (int n; bytesRead < byteCount && (n = src.read(dst, offset + bytesRead, byteCount - bytesRead)) > 0; ) {
            bytesRead += n;
        }
        if (bytesRead < byteCount) {
            String error = "Corrupt patch; bytes expected = " + byteCount + " bytes read = " + bytesRead;
            Logger2.error(TAG, error);
            throw new IOException(error);
        }
    }

    /**
     * Same contract for a RandomAccessFile, reading from its current file pointer and advancing it
     * by the bytes read.
     */
    private static void readFully(RandomAccessFile src, byte[] dst, int offset, int byteCount) throws IOException {
        if (byteCount == 0) return;
        int bytesRead = 0;
        for (int n; bytesRead < byteCount && (n = src.read(dst, offset + bytesRead, byteCount - bytesRead)) > 0; ) {
            bytesRead += n;
        }
        if (bytesRead < byteCount) {
            String error = "Corrupt patch; bytes expected = " + byteCount + " bytes read = " + bytesRead;
            Logger2.error(TAG, error);
            throw new IOException(error);
        }
    }
}
