package com.qualator.phoenix.model;

import java.util.Map;

/**
 * A web app's manifest: its name and version, the URL prefixes (host and path, no scheme) it
 * answers with the folder that holds them, and the signature of each file that needs one.
 */
public class Manifest {
    public String name;
    public String version;
    public Map<String, String> mapping;
    public Map<String, String> signs;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    /** The signature of a file, by its path in the app ("folder/file"), or null. */
    public String getSignByPath(String path) {
        return signs == null ? null : signs.get(path);
    }
}
