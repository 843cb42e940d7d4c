/*
 * Static logging front end that forwards every call to one CustomLogger chosen by init. Debuggable
 * builds get a logcat logger and all others a Crashlytics logger. init must run before any other
 * method, because until then logger is null and each call throws a NullPointerException. Each
 * logger keeps its own key/value map as execution context, which dumpContext prints.
 */
package com.evneza.app.dsglib;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class Log {
    interface CustomLogger {
        void println(int priority, String tag, String msg);
        void logException(String tag, Throwable tr);
        void setKey(String key, String value);
        void dumpContext(String tag);
    }

    protected static CustomLogger logger;

    /**
     * Always returns true. A repeat call replaces the logger, but each logger class keeps its
     * static key map.
     */
    public static Boolean init(Context context) {
        if (Utils.isDebuggable(context)) {
            logger = new LogcatLogger();
        } else {
            logger = new CrashlyticsLogger();
        }
        return true;
    }

    public static void verbose(String tag, String msg) {
        logger.println(android.util.Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        logger.println(android.util.Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        logger.println(android.util.Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        logger.println(android.util.Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        logger.println(android.util.Log.ERROR, tag, msg);
    }

    public static void warnWithStack(String tag, String msg, Throwable e) {
        // The stack trace follows on new lines after the message, in one log entry.
        logger.println(android.util.Log.WARN, tag, msg + '\n' + android.util.Log.getStackTraceString(e));
    }

    public static void errorWithStack(String tag, String msg, Throwable e) {
        logger.println(android.util.Log.ERROR, tag, msg + '\n' + android.util.Log.getStackTraceString(e));
    }

    public static void logException(String tag, Throwable e) {
        logger.logException(tag, e);
    }

    public static void setKey(String key, String value) {
        // Null becomes an empty string, so dumpContext's toString on stored values never meets
        // null.
        String setValue = value == null ? "" : value;
        logger.setKey(key, setValue);
    }

    public static void dumpContext(String tag) {
        logger.dumpContext(tag);
    }

    static class LogcatLogger implements CustomLogger {
        /**
         * Static and separate from the Crashlytics logger's map, so keys set under one logger are
         * not seen by the other.
         */
        private static HashMap<String, Object> keyValues = new HashMap<>();

        @Override
        public final void println(int priority, String tag, String msg) {
            android.util.Log.println(priority, tag, msg);
        }

        @Override
        public final void logException(String tag, Throwable tr) {
            String msg = "NON-FATAL EXCEPTION\n" + android.util.Log.getStackTraceString(tr);
            android.util.Log.println(android.util.Log.ERROR, tag, msg);
            // The context dump follows an exception only when some key has been set.
            if (!keyValues.isEmpty()) {
                dumpContext(tag);
            }
        }

        @Override
        public final void setKey(String key, String value) {
            keyValues.put(key, value);
        }

        @Override
        public final void dumpContext(String tag) {
            StringBuilder builder = new StringBuilder("Execution context:\n");
            for (Map.Entry<String, Object> e : keyValues.entrySet()) {
                builder.append("\t").append(e.getKey()).append("\t=>\t").append(e.getValue().toString()).append("\n");
            }
            android.util.Log.println(android.util.Log.ERROR, tag, builder.toString());
        }
    }

    static class CrashlyticsLogger implements CustomLogger {
        private static HashMap<String, Object> keyValues = new HashMap<>();

        @Override
        public final void println(int priority, String tag, String msg) {
            Crashlytics.log(priority, tag, msg);
        }

        @Override
        public final void logException(String tag, Throwable tr) {
            // The tag is not passed on. Crashlytics records the throwable alone as a non-fatal
            // report.
            Crashlytics.logException(tr);
        }

        @Override
        public final void setKey(String key, String value) {
            keyValues.put(key, value);
            // Kept in the local map for dumpContext and also attached to Crashlytics reports as a
            // custom key.
            Crashlytics.setString(key, value);
        }

        @Override
        public final void dumpContext(String tag) {
            String msg = "Execution context:\n";
            for (Map.Entry<String, Object> e : keyValues.entrySet()) {
                msg += "\t" + e.getKey() + "\t=>\t" + e.getValue().toString() + "\n";
            }
            // The context goes to the Crashlytics log at ERROR priority, not to logcat.
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
        }
    }
}
