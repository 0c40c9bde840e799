package com.jalnelix.android.lib.lifecycle.app;

import android.support.v4.app.Fragment;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * A Fragment that is recorded as a page (getPageName, its class by default) while it is resumed,
 * shown and visible to the user.
 */
public class AppLifecycleFragment extends Fragment {

    public String getPageName() {
        return getClass().getSimpleName();
    }

    protected boolean isPageShown() {
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    protected void onPageChanged(boolean shown) {
        if (shown) {
            WDUT.pageAppear(getPageName());
        } else {
            WDUT.pageDisappear(getPageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPageShown()) {
            onPageChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            onPageChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && getUserVisibleHint()) {
            onPageChanged(!hidden);
        }
    }
}
