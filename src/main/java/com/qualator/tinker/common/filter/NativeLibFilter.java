/*
 * Accepts native library entries for a fixed list of seven ABI folders; null or empty paths are
 * rejected.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

/**
 * so lib's path filter
 * e.g.  "lib/armeabi/libIdManager.so"
 */
public class NativeLibFilter implements PathFilter {

    /**
     * The file must sit directly in the ABI folder and start with "lib": "lib/armeabi/foo.so" and
     * "lib/riscv64/libfoo.so" are both rejected.
     */
    public static final Pattern pattern = Pattern.compile("^(lib/)(armeabi|armeabi-v7a|x86|mips|arm64-v8a|mips64|x86_64)(/lib(.*?))(\\.so)$");

    public static final PathFilter instance = new NativeLibFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            if (pattern.matcher(path).matches()) {
                result = true;
            }
        }
        return result;
    }
}
