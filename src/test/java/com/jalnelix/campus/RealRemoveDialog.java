package com.jalnelix.campus;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity.removeDialog as Android has it (registered in robolectric.properties): Robolectric's
 * ShadowActivity only forgets the dialog, which then stays up; Android also dismisses it.
 */
@Implements(Activity.class)
public class RealRemoveDialog extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
