package com.koudai;

import android.content.Context;

/** Stand-in for the maker's global context accessor: the Application from ApplicationHolder. */
public class AppContextHolder {
    public static Context getContext() {
        return ApplicationHolder.getApplication();
    }
}
