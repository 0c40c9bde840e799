package com.jalnelix.campus.home.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/**
 * 以Fragment为内容的TabHost（support库FragmentTabHost），首页与货源页共用。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a tab showing a new instance of clss with args. The last two arguments are 0 and null
     * at every call and change nothing.
     */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args, int unusedId, Object unused) {
        addTab(tabSpec, clss, args);
    }
}
