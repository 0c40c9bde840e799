/*
 * A callback with no arguments, used to react to a logout.
 */
package com.jalnelix.login.e;

public interface LogoutListener {
    void onLogout();
}
