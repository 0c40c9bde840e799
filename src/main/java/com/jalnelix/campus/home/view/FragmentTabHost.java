package com.jalnelix.campus.home.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/**
 * The home screens' tab host: the support FragmentTabHost (one fragment per tab, shown in the
 * container given to setup), with addTab in the form the screens call.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a tab showing a new clss fragment made with args. The screens pass 0 and null for the
     * last two, which add nothing to the support host's tab.
     */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args, int flags, Object tag) {
        addTab(tabSpec, clss, args);
    }
}
