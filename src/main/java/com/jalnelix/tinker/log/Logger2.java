/*
 * Static logging facade. Each debug or error call is checked against the level threshold,
 * formatted with String.format when parameters are given, and handed to the current LogPrinter.
 * The printer starts as the one LogDelegate selects and can be replaced with setPrinter, for
 * example by a wrapping printer. Throwables are rendered to text by throwableToString before
 * printing.
 */
package com.jalnelix.tinker.log;

import java.util.HashMap;
import java.util.Map;

/**
 * @description tinker Logger
 */
public final class Logger2 {

    /**
     * Maps the numeric levels 0 to 4 to names; the same numbers select the android.util.Log call
     * in the Android printer.
     */
    private static final Map<Integer, String> LEVEL_NAMES = new HashMap<Integer, String>();

    /**
     * Calls print only when their own level is at or above this threshold; 0 lets every level
     * through.
     */
    private static int level = 0;

    private static LogPrinter printer = LogDelegate.getInstance().getPrinter();

    static {
        LEVEL_NAMES.put(0, "VERBOSE");
        LEVEL_NAMES.put(1, "DEBUG");
        LEVEL_NAMES.put(2, "INFO");
        LEVEL_NAMES.put(3, "WARN");
        LEVEL_NAMES.put(4, "ERROR");
    }

    /**
     * Throws for any number outside 0 to 4 instead of returning null.
     */
    public static String levelName(int level) {
        if (!LEVEL_NAMES.containsKey(level)) {
            throw new IllegalArgumentException("level unsupported.");
        }
        return LEVEL_NAMES.get(level);
    }

    public interface LogPrinter {
        void println(int level, String tag, String msg);
    }

    /**
     * A null argument is ignored, and the current printer stays in place.
     */
    public static void setPrinter(LogPrinter printer) {
        if (printer != null) {
            Logger2.printer = printer;
        }
    }

    public static LogPrinter getPrinter() {
        return printer;
    }

    public static void debug(String tag, String msg, Object... params) {
        if (level <= 1) {
            print(1, tag, msg, params);
        }
    }

    public static void debug(String tag, Throwable throwable) {
        if (level <= 1) {
            print(1, tag, throwableToString(throwable));
        }
    }

    public static void error(String tag, String msg, Object... params) {
        if (level <= 4) {
            print(4, tag, msg, params);
        }
    }


    public static void error(String tag, Throwable throwable) {
        if (level <= 4) {
            print(4, tag, throwableToString(throwable));
        }
    }

    public static String throwableToString(Throwable t) {
        return throwableToString(t, true);
    }

    /**
     * With detail off, the result is just toString. With detail on, it is a message line followed
     * by one line per stack frame, without the cause chain. A null throwable gives an empty
     * string.
     */
    public static String throwableToString(Throwable t, boolean detail) {
        if (t == null) {
            return "";
        }

        String string;
        if (!detail) {
            string = t.toString();
        } else {
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("message:")
                    .append(t.getMessage()).append("\n");
            StackTraceElement[] ses = t.getStackTrace();
            for (StackTraceElement se : ses) {
                msgBuffer.append(se.getClassName().replaceAll("\\.", "-"))
                        .append(".").append(se.getMethodName());
                if (se.isNativeMethod()) {
                    msgBuffer.append("(Native Method)");
                } else {
                    // A negative line number means no line is known, so only the file name, or
                    // Unknown Source, is shown.
                    if (se.getFileName() != null && se.getLineNumber() >= 0) {
                        msgBuffer.append("(").append(se.getFileName()).append(":")
                                .append(se.getLineNumber()).append(")");
                    } else {
                        if (se.getFileName() != null) {
                            msgBuffer.append("(").append(se.getFileName()).append(")");
                        } else {
                            msgBuffer.append("(Unknown Source)");
                        }
                    }
                }
                msgBuffer.append("\n");
            }
            string = msgBuffer.toString();
        }
        return string;
    }

    /**
     * Formatting is applied only when parameters are present, so a message like "50%" with no
     * parameters prints unchanged. A formatting failure prints "format error:" followed by the
     * exception message instead.
     */
    private static void print(int level, String tag, String msg, Object... params) {
        try {
            String formatted = msg;
            if (params != null && params.length != 0) {
                formatted = String.format(msg, params);
            }
            printer.println(level, tag, formatted);
        } catch (Throwable throwable) {
            printer.println(level, tag, "format error:" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
}
