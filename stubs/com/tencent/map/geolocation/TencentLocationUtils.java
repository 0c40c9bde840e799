package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: the distance in metres between two fixes.
 */
public class TencentLocationUtils {
    public static double distanceBetween(TencentLocation from, TencentLocation to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
