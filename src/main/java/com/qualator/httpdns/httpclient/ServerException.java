package com.qualator.httpdns.httpclient;

/**
 * The HTTP DNS server answered with something other than HTTP 200.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
