package com.jalnelix.login.e;

/** Marks a listener for the end of a login screen; it has no callbacks of its own. */
public interface LoginCompleteListener {
}
