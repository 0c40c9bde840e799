/*
 * Accepts numbered extra dex entries; DexFilter calls it so that both primary and extra dex files
 * count as dex.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

public class SecondaryDexFilter implements PathFilter {
    //Only support up to classes9.dex
    public static final Pattern pattern = Pattern.compile("^classes[2-9].dex$");

    public static final PathFilter instance = new SecondaryDexFilter();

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
