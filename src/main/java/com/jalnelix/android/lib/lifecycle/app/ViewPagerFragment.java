package com.jalnelix.android.lib.lifecycle.app;

/**
 * A page of a ViewPager: it counts as shown only while it is the pager's current page (the
 * pager's user-visible hint).
 */
public class ViewPagerFragment extends AppLifecycleFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasShown = isPageShown();
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && !isHidden() && wasShown != isVisibleToUser) {
            onPageChanged(isVisibleToUser);
        }
    }
}
