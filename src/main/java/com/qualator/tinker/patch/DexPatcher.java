/*
 * Applies a dex patch to an in-memory old dex and writes the result to toDexFile through
 * RsyncPair. It returns a tuple that starts as (false, -1, -1). The tuple becomes (true, Adler-32
 * of the old bytes, Adler-32 of the written file) only when the patch applies without error and
 * the output file exists afterwards. Every failure is logged and returns the untouched failure
 * tuple.
 */
package com.qualator.tinker.patch;

import com.jalnelix.android.lib.dex.RsyncPair;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.tuple.ThreeTuple;
import com.qualator.tinker.common.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

public class DexPatcher {

    private static final String TAG = "Tinker.DexPatch";

    public ThreeTuple<Boolean, Long, Long> applyDexPatch(byte[] oldDexData, byte[] patchData, File toDexFile) {
        // Default failure tuple; each early return hands it back unchanged, so callers see false
        // with both checksums at -1.
        ThreeTuple<Boolean, Long, Long> dexPatchTuple = new ThreeTuple<Boolean, Long, Long>(Boolean.FALSE, -1L,  -1L);

        if (oldDexData == null) {
            Logger2.error(TAG, "old Bytes == null");
            return dexPatchTuple;
        }
        if (patchData == null) {
            Logger2.error(TAG, "patch bytes == null");
            return dexPatchTuple;
        }
        ByteArrayInputStream oldDexStream = null;
        ByteArrayInputStream patchStream = null;
        try {
        	long start = System.currentTimeMillis();
        	oldDexStream = new ByteArrayInputStream(oldDexData);
        	patchStream = new ByteArrayInputStream(patchData);
            RsyncPair pair = new RsyncPair(oldDexStream, patchStream);
            pair.applyTo(toDexFile);
        	long end = System.currentTimeMillis();
            Logger2.error(TAG, "dex patch spend time:" + (end - start));
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
            return dexPatchTuple;
        } finally {
            FileUtils.closeQuietly(oldDexStream);
            FileUtils.closeQuietly(patchStream);
        }

        // Runs only after the patch streams are closed; a missing output file still counts as
        // failure even though applyTo did not throw.
        try {
            if (!toDexFile.exists()) {
                Logger2.error(TAG, "outFile not exist: %s", toDexFile.getAbsolutePath());
                return dexPatchTuple;
            }
            dexPatchTuple.setSecond(FileUtils.getBytesAdler32(oldDexData));
            dexPatchTuple.setThird(FileUtils.getFileAdler32(toDexFile));

            dexPatchTuple.setFirst(Boolean.TRUE);
            Logger2.error(TAG, "dex patch:" + dexPatchTuple);
            return dexPatchTuple;
        } catch (Throwable e) {
            Logger2.error(TAG, e);
            e.printStackTrace();
            return dexPatchTuple;
        }
    }
}
