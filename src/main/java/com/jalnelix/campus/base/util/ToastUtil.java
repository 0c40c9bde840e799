/*
 * Builds toasts that use a custom layout, put the message in its text view and sit centered on
 * screen; callers still have to call show().
 */
package com.jalnelix.campus.base.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.R;

public class ToastUtil {
    public static Toast makeToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        // Inflating with a null root means layout parameters set on the XML root element are not
        // applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.wdc_base_toast, null);
        TextView wording = (TextView) layout.findViewById(R.id.wdc_base_wording);
        wording.setText(message);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0,0);
        return toast;
    }

    public static Toast makeText(Context context, String message, int duration) {
        return makeToast(context, message, duration);
    }
}
