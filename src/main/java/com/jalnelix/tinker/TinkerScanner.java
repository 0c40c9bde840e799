/*
 * Opens the apk as a zip and puts each entry name into one category, setting a flag for each kind
 * of content found and collecting the native library ABIs. Flags are only ever set, never cleared,
 * so each one means at least one matching entry.
 */
package com.jalnelix.tinker;

import com.qualator.tinker.common.filter.ArscFilter;
import com.qualator.tinker.common.filter.DexFilter;
import com.qualator.tinker.common.filter.NativeLibFilter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads which parts a built patch apk (tinker.apk) holds; the result is stored by TinkerConfig
 * and decides what PatchManager loads.
 */
public class TinkerScanner {

    public static class APK {
        public boolean hasSo;
        public boolean hasDex;
        public boolean hasResources;
        public boolean hasAssets;
        public boolean hasManifest;
        public boolean hasArsc;
        public boolean dexDiff;
        public boolean dexClassloader;
        /**
         * A set, so many libraries under one ABI directory add that ABI only once.
         */
        public Set<String> supportAbis = new HashSet<String>();

        @Override
        public String toString() {
            return "APK{hasSo=" + hasSo + ", hasDex=" + hasDex + ", hasResources=" + hasResources
                    + ", hasAssets=" + hasAssets + ", hasManifest=" + hasManifest + ", hasArsc=" + hasArsc
                    + ", dexDiff=" + dexDiff + ", classloader=" + dexClassloader + ", supportAbis=" + supportAbis + "}";
        }
    }

    public static APK scan(File apk) throws IOException {
        APK struct = new APK();
        // An unreadable or non-zip file throws IOException here, before the try, so there is
        // nothing to close.
        ZipFile zip = new ZipFile(apk);
        try {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                // Order matters: an entry is counted only under the first filter or prefix that
                // accepts it.
                if (DexFilter.instance.accept(name)) {
                    struct.hasDex = true;
                } else if (NativeLibFilter.instance.accept(name)) {
                    struct.hasSo = true;
                    // The second path segment names the ABI, e.g. lib/arm64-v8a/libfoo.so gives
                    // arm64-v8a.
                    struct.supportAbis.add(name.split("/")[1]);
                } else if (ArscFilter.instance.accept(name)) {
                    struct.hasArsc = true;
                } else if (name.startsWith("res/")) {
                    struct.hasResources = true;
                } else if (name.startsWith("assets/")) {
                    struct.hasAssets = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    struct.hasManifest = true;
                } else if (name.equals("dexDiff")) {
                    // dexDiff and classloader are matched as exact top-level names, not as
                    // prefixes.
                    struct.dexDiff = true;
                } else if (name.equals("classloader")) {
                    struct.dexClassloader = true;
                }
            }
        } finally {
            // Closed in finally, so the file is released even when reading an entry throws.
            zip.close();
        }
        return struct;
    }
}
