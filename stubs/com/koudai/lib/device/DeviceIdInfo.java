package com.koudai.lib.device;

/**
 * Stand-in for the maker's device id library: the device id it hands out.
 */
public class DeviceIdInfo {
    public String deviceId;
}
