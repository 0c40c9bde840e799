package com.jalnelix.campus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run (registered in robolectric.properties): Robolectric's
 * built-in ShadowTabHost adds each tab's indicator to the host itself, not to its TabWidget, so
 * home's five tabs were drawn on top of each other mid-screen and could not be tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's TabSpec, so the indicator and content reach the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
