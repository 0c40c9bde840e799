package com.jalnelix.vap.android.report;

import android.util.Log;

import com.jalnelix.vap.android.stat.StatRecord;
import com.jalnelix.vap.android.stat.StatReporter;

/**
 * The StatReporter VapClient uses; DEFAULT writes each record to the debug log.
 */
public interface Reporter extends StatReporter {
    Reporter DEFAULT = new Reporter() {
        @Override
        public void report(StatRecord record) {
            Log.d("VapStat", String.valueOf(record));
        }

        @Override
        public Object getConfig() {
            return null;
        }
    };
}
