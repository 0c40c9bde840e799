package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: a location request (create() makes one,
 * setRequestLevel(level) sets its detail level).
 */
public class TencentLocationRequest {
    int level;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.level = level;
        return this;
    }
}
