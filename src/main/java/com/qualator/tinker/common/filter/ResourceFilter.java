/*
 * Accepts every entry that makes up app resources: the manifest, the resource table, and anything
 * under res/ or assets/. Patterns are tried in that order and the first match sets true; null or
 * empty paths return false.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

public class ResourceFilter implements PathFilter {
    public static final Pattern manifestPattern = Pattern.compile("^AndroidManifest.xml$");
    public static final Pattern arscPattern = Pattern.compile("^resources.arsc$");
    public static final Pattern resPattern = Pattern.compile("^res/(.*?)$");
    public static final Pattern assetsPattern = Pattern.compile("^assets/(.*?)$");

    public static final PathFilter instance = new ResourceFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            if (manifestPattern.matcher(path).matches()) {
                result = true;
            } else if (arscPattern.matcher(path).matches()) {
                result = true;
            } else if (resPattern.matcher(path).matches()) {
                // A path such as "res/layout/main.xml" reaches this branch after the manifest and
                // table patterns miss.
                result = true;
            } else if (assetsPattern.matcher(path).matches()) {
                result = true;
            }
        }
        return result;
    }

}
