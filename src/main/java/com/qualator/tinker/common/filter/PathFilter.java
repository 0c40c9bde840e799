/*
 * Contract for deciding on an archive entry by its path; ACCEPT_ALL returns true for every path,
 * null included.
 */
package com.qualator.tinker.common.filter;

/**
 * path filter
 */
public interface PathFilter {
    public static final PathFilter ACCEPT_ALL = new PathFilter() {
        @Override
        public boolean accept(String path) {
            return true;
        }
    };

    boolean accept(String path);
}
