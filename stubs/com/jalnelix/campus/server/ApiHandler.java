package com.jalnelix.campus.server;

/**
 * Part of the campus backend stand-in: one API name ("scope/name"); returns the "result".
 */
public interface ApiHandler {
    Object handle(Call call) throws ApiError;
}
