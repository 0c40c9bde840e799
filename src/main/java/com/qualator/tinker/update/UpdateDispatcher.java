/*
 * Creates one shared PatchConfigUpdater on first use and runs every trigger through it. Calls to
 * triggerUpdate run one at a time.
 */
package com.qualator.tinker.update;

import android.content.Context;

public class UpdateDispatcher {

    static UpdateAction updater = null;

    public synchronized static void triggerUpdate(Context context) {
        if (updater == null) {
            updater = new PatchConfigUpdater();
        }
        updater.update(context);
    }

}
