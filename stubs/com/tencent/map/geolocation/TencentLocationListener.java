package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: the listener of a location request.
 */
public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int errorCode, String errorMessage);

    void onStatusUpdate(String provider, int status, String message);
}
