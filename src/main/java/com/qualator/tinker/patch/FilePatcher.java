package com.qualator.tinker.patch;

import com.jalnelix.tinker.tuple.ThreeTuple;

import java.io.File;

public class FilePatcher {

    /**
     *
     * @param oldFile 得确保旧文件一定存在.
     */
    public ThreeTuple<Boolean, Long, Long> patchFile(File oldFile, byte[] patchContent, File toFile) {
        // Always uses BZIP2 compression; oldFile is left in place.
        return JPatcher.patchFileToFile(oldFile, patchContent, toFile);
    }
}
