/*
 * Returns a handler that picks its target only when a crash arrives, so the default handler is
 * read at that moment.
 */
package com.jalnelix.securelauncher.crash;

/**
 * 包装 Builder 的异常处理器；为空时交给安装前保存的默认处理器
 */
class HandlerWrapper {
    static Thread.UncaughtExceptionHandler wrap(final Thread.UncaughtExceptionHandler handler) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Thread.UncaughtExceptionHandler target = handler != null ? handler : SafeModeHandler.getDefaultHandler();
                // With no handler and no saved default, the exception is passed to nothing.
                if (target != null) {
                    target.uncaughtException(thread, throwable);
                }
            }
        };
    }
}
