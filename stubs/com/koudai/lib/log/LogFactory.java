package com.koudai.lib.log;

/**
 * Part of the stand-in for the maker's log library: hands out loggers by tag.
 */
public class LogFactory {
    public static LogWriter getLogger(String tag) {
        return new LogWriter(tag);
    }
}
