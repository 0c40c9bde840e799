/*
 * Chooses the default LogPrinter for Logger2 once, when the class loads. createDelegate probes for
 * android.os.Build. If that class loads, the Android printer routes each level to the matching
 * android.util.Log call; otherwise the plain Java printer writes to standard output. Both printers
 * prefix the level name, thread id and time, and Logger2 takes its starting printer from
 * getInstance().getPrinter().
 */
package com.jalnelix.tinker.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogDelegate {

    private static final LogDelegate INSTANCE = createDelegate();
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());;

    static LogDelegate getInstance() {
        return INSTANCE;
    }

    Logger2.LogPrinter getPrinter() {
        // Base fallback; both subclasses override it with their own printer.
        return JavaLogDelegate.PRINTER;
    }



    private static LogDelegate createDelegate() {
        LogDelegate delegate;
        try {
            // Throws ClassNotFoundException on a plain JVM, which selects the stdout printer.
            Class.forName("android.os.Build");
            delegate = new AndroidLogDelegate();
        } catch (Exception e) {
            delegate = new JavaLogDelegate();
        }
        return delegate;
    }


    /**
     * The shared formatter is not thread-safe, so formatting happens under its lock; both printers
     * call this.
     */
    public static String currentTime(){
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    static class JavaLogDelegate extends LogDelegate {

        static final Logger2.LogPrinter PRINTER = new Logger2.LogPrinter() {
            @Override
            public void println(int level, String tag, String msg) {
                // Example: tag "Net", level 2 and message "ok" print "[Net] INFO(Thread-<id>)
                // (Time:<now>) : ok".
                String format = "[%s] %s(Thread-%s) (Time:%s) : %s";
                String str = String.format(format, tag, Logger2.levelName(level),
                        Thread.currentThread().getId(),JavaLogDelegate.currentTime(), msg);
                System.out.println(str);
            }
        };

        @Override
        Logger2.LogPrinter getPrinter() {
            return PRINTER;
        }
    }

    static class AndroidLogDelegate extends LogDelegate {
        static final Logger2.LogPrinter PRINTER = new Logger2.LogPrinter() {
            @Override
            public void println(int level, String tag, String msg) {
                // The tag is left out here because Log receives it as its own argument. A level
                // outside 0–4 makes levelName throw before anything is logged.
                String format = "%s(Thread-%s) (Time:%s) : %s";
                String str = String.format(format, Logger2.levelName(level),
                        Thread.currentThread().getId(),JavaLogDelegate.currentTime(), msg);
                switch (level) {
                    case 0:
                        Log.v(tag, str);
                        break;
                    case 1:
                        Log.d(tag, str);
                        break;
                    case 2:
                        Log.i(tag, str);
                        break;
                    case 3:
                        Log.w(tag, str);
                        break;
                    case 4:
                        Log.e(tag, str);
                        break;
                }
            }
        };

        @Override
        Logger2.LogPrinter getPrinter() {
            return PRINTER;
        }
    }
}
