/*
 * Answers a bridge call either by status and string or by JSON, and loads URLs.
 */
package com.qualator.lib.jsbridge.callback;

import org.json.JSONObject;

public interface ResultCallback extends UrlLoader {

    void respond(int status, String params);

    void respondWithJson(JSONObject params);
}
