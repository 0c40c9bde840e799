/*
 * A plain holder with public fields and no behaviour of its own.
 */
package com.jalnelix.securelauncher.config;

/**
 * 崩溃计数记录：窗口开始时间、窗口内次数、记录时的版本
 */
public class CrashRecord {
    public long firstCrashTime;
    public int crashCount;
    public String appVersionName;
}
