package com.koudai;

import android.app.Application;

/**
 * Stand-in for the maker's application holder (its library can't be had here). Holds the running
 * Application, set by KDApplication when it attaches; before that, or in a process whose
 * Application is another class, it asks the framework for the current one.
 */
public class ApplicationHolder {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return application;
    }
}
