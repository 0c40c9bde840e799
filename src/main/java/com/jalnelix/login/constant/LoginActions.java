package com.jalnelix.login.constant;

/**
 * Broadcast actions of the login module. LOGIN_ACTION carries "code": 1 signed in (with the
 * screen's "param"), 3 signed out on the server, 4 the server's sign-out failed. REDIRECT_ACTION
 * carries "redirect", a URL-encoded page to open.
 */
public class LoginActions {
    public static final String LOGIN_ACTION = "com.jalnelix.login.action.LOGIN";
    public static final String REDIRECT_ACTION = "com.jalnelix.login.action.REDIRECT";
}
