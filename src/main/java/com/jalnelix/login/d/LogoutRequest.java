package com.jalnelix.login.d;

/** The body of the server's logout call: whose sessions end. */
public class LogoutRequest {
    public String userId;
}
