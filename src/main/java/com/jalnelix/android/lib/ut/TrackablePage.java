package com.jalnelix.android.lib.ut;

/**
 * Marks an activity whose showing WDPT records as a page view (named by its class).
 */
public interface TrackablePage {
}
