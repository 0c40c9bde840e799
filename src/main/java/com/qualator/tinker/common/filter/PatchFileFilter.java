/*
 * Accepts any path that DexFilter, ResourceFilter or NativeLibFilter accepts, so primary and
 * secondary dex files, resource entries and native libraries all pass.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

public class PatchFileFilter implements PathFilter {
    public static final PathFilter instance = new PatchFileFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            // All three filters run before their results are combined.
            boolean isDex = DexFilter.instance.accept(path);
            boolean isResource = ResourceFilter.instance.accept(path);
            boolean isLib = NativeLibFilter.instance.accept(path);
            if (isDex || isResource || isLib) {
                result = true;
            }
        }
        return result;
    }
}
