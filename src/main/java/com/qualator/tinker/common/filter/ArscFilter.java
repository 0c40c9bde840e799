/*
 * Recognizes the resource table entry of an archive: accept is true when a non-empty path matches
 * arscPattern as a whole, so "res/resources.arsc" is rejected.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

public class ArscFilter implements PathFilter {
    public static final Pattern arscPattern = Pattern.compile("^resources.arsc$");

    /**
     * Shared stateless instance, so callers need not create their own.
     */
    public static final PathFilter instance = new ArscFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            if (arscPattern.matcher(path).matches()) {
                result = true;
            }
        }
        return result;
    }
}
