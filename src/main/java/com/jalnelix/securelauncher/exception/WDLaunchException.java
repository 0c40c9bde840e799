/*
 * Unchecked, so callers need not declare or catch it.
 */
package com.jalnelix.securelauncher.exception;

/**
 * 安全启动模块使用错误（未初始化、参数为空）
 */
public class WDLaunchException extends RuntimeException {
    public WDLaunchException(String message) {
        super(message);
    }
}
