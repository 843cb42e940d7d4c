package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger (see GoogleAnalytics): keeps the level it is given.
 */
public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    /**
     * The level is stored but never read; nothing logs here.
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }
}
