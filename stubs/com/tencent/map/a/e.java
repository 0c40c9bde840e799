package com.tencent.map.a;

/**
 * Stand-in for the Tencent location SDK: the listener of a location request.
 */
public interface e {
    void onLocationChanged(d location, int errorCode, String errorMessage);

    void onStatusUpdate(String provider, int status, String message);
}
