package com.jalnelix.ui.util.view;

import android.graphics.Rect;
import android.view.View;

public class ViewBoundsUtil {

    /**
     * Writes the view's bounds in screen coordinates into outRect.
     */
    public static void getBounds(View view, Rect outRect) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        outRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
