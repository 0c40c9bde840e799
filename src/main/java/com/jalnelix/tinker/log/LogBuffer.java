/*
 * Wraps another LogPrinter and also keeps a text copy of ERROR entries for later retrieval.
 * println formats each ERROR entry with the process name, thread id and time, then offers it to a
 * bounded queue. A background thread started in the constructor takes entries and appends each
 * one, wrapped in 【】, to a shared buffer. readAndClear returns the collected text and starts a new
 * buffer. Every entry at any level is also passed to the delegate.
 */
package com.jalnelix.tinker.log;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * @description log LogBuffer
 */
public class LogBuffer implements Logger2.LogPrinter {
    /**
     * Shared and not thread-safe, so currentTime formats while holding a lock on it.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Appended by the writer thread and swapped by readAndClear, both while holding this
     * instance's lock.
     */
    private StringBuffer buffer = new StringBuffer();
    private Logger2.LogPrinter delegate;

    private final BlockingDeque<String> queue;
    /**
     * Stays null when no running process matches this pid, and then prints as "null" in entries.
     */
    private String processName;

    public LogBuffer(Context context, Logger2.LogPrinter delegate) {
        this.delegate = delegate;
        // Holds at most 1024 entries; offer() drops new entries once the writer thread
        // falls that far behind.
        this.queue = new LinkedBlockingDeque<String>(1024);

        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                this.processName = process.processName;
                break;
            }
        }

        startWriter();
    }

    /**
     * Holding the lock keeps the writer from appending between the read and the swap, so no entry
     * is lost or returned twice.
     */
    public synchronized String readAndClear() {
        String result = buffer.toString();
        clearBuffer();
        return result;
    }

    private void clearBuffer() {
        buffer = new StringBuffer();
    }


    private void startWriter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until an entry is available; an interrupt or any other throwable
                        // ends the thread.
                        String log = queue.take();
                        if (log == null) {
                            continue;
                        }
                        if (buffer != null) {
                            synchronized (LogBuffer.this) {
                                buffer.append("【").append(log).append("】");
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    public static String currentTime() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    @Override
    public void println(int level, String tag, String msg) {
        // only ERROR level entries are buffered
        if (level == 4) {
            // Example: tag "Net" with message "fail" becomes "[Net] ERROR(Process-<name>
            // Thread-<id>) (Time:<now>) : fail".
            String format = "[%s] %s(Process-%s Thread-%s) (Time:%s) : %s";
            String errorStr = String.format(format, tag,
                    Logger2.levelName(level),
                    processName,
                    Thread.currentThread().getId(),
                    currentTime(),
                    msg);
            // Non-blocking, so a logging call never waits for the writer thread.
            queue.offer(errorStr);
        }

        // The delegate gets the raw message, not the formatted entry.
        if (delegate != null) {
            delegate.println(level, tag, msg);
        }
    }
}
