package com.jalnelix.vap.android.event;

/**
 * Receives the events EventReporter passes on.
 */
public interface EventHandler {
    void onEvent(String event, String ext, String label);
}
