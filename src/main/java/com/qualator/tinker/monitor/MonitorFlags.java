/*
 * Holds two static, mutable boolean flags, both false at class load.
 */
package com.qualator.tinker.monitor;

public class MonitorFlags {
    public static boolean initialized = false;
    public static boolean registered = false;

    public MonitorFlags() {
    }
}
