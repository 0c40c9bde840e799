package com.jalnelix.login.f;

/** Whether a login screen is open; LoginManager.login opens no second one meanwhile. */
public class LoginUtils {
    private static volatile boolean loggingIn;

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public static void setLoggingIn(boolean loggingIn) {
        LoginUtils.loggingIn = loggingIn;
    }
}
