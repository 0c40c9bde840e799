/*
 * Accepts the manifest plus anything under the res/ or assets/ folders, tried in that order with
 * the first match winning; unlike ResourceFilter it rejects the resource table.
 */
package com.qualator.tinker.common.filter;

import com.qualator.tinker.common.util.FileUtils;

import java.util.regex.Pattern;

public class ManifestAndAssetsFilter implements PathFilter {
    public static final Pattern manifestPattern = Pattern.compile("^AndroidManifest.xml$");
    /**
     * The lazy group may match nothing, so "res/" itself is accepted, while "assets" with no slash
     * is not.
     */
    public static final Pattern resPattern = Pattern.compile("^res/(.*?)$");
    public static final Pattern assetsPattern = Pattern.compile("^assets/(.*?)$");

    public static final PathFilter instance = new ManifestAndAssetsFilter();

    @Override
    public boolean accept(String path) {
        boolean result = false;
        if (!FileUtils.isEmpty(path)) {
            if (manifestPattern.matcher(path).matches()) {
                result = true;
            } else if (resPattern.matcher(path).matches()) {
                result = true;
            } else if (assetsPattern.matcher(path).matches()) {
                result = true;
            }
        }
        return result;
    }
}
