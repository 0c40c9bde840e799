/*
 * An update step that runs with a Context; UpdateDispatcher supplies PatchConfigUpdater.
 */
package com.qualator.tinker.update;

import android.content.Context;

public interface UpdateAction {

    void update(Context context);
}
