package com.jalnelix.vap.android.stat;

/**
 * Receives one StatRecord per finished call or served web resource.
 */
public interface StatReporter {
    void report(StatRecord record);

    /**
     * The reporter's own settings, handed back to Reports.create; may be null.
     */
    Object getConfig();
}
