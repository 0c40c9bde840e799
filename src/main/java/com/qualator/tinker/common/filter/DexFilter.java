/*
 * Accepts the primary dex entry by its own pattern and, failing that, defers to
 * SecondaryDexFilter, so "classes.dex" and "classes2.dex" pass while null, empty or
 * "classes10.dex" do not.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

public class DexFilter implements PathFilter {

    public static final Pattern dexPattern = Pattern.compile("^classes.dex$");

    public static final PathFilter instance = new DexFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            if (dexPattern.matcher(path).matches()) {
                result = true;
            } else {
                // Runs only when the primary pattern misses.
                boolean isSecondary = SecondaryDexFilter.instance.accept(path);
                if (isSecondary) {
                    result = isSecondary;
                }
            }
        }
        return result;
    }
}
