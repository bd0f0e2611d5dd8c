/*
 * Sends log lines to android.util.Log.println through one shared priority filter. The many public
 * names are aliases over six priorities, from VERBOSE up to ASSERT. Each filtered method passes
 * through write, which compares its priority with the volatile level, and on to always, which
 * builds the text. The *Always methods call always directly and skip the filter, and a change to
 * level applies to later calls on any thread.
 */
package cn.zensaro.log;

import android.util.Log;

/**
 * The IM internals' log, written to android.util.Log. The plain methods log at or above
 * {@link #level}; the *Always ones log whatever it is.
 */
public final class Logger {
    /** The lowest android.util.Log priority the plain methods write. */
    public static volatile int level = Log.DEBUG;

    private Logger() {
    }

    private static void write(int priority, String tag, String msg, Throwable t) {
        // Log priorities rise from VERBOSE to ASSERT, so at the default level DEBUG, verbose and
        // trace are dropped and everything from debug upward is written.
        if (priority >= level) {
            always(priority, tag, msg, t);
        }
    }

    private static void always(int priority, String tag, String msg, Throwable t) {
        // A null msg prints as "null"; with a throwable, its stack trace text follows the message
        // on its own line.
        Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
    }

    /**
     * Same priority as trace; both are silent unless level is lowered to Log.VERBOSE.
     */
    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void notice(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void severe(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    /**
     * ASSERT is the highest Log priority, so this passes any level up to it.
     */
    public static void fatal(String tag, String msg) {
        write(Log.ASSERT, tag, msg, null);
    }

    /**
     * Ignores level: written even when the filter would drop a plain debug call.
     */
    public static void debugAlways(String tag, String msg) {
        always(Log.DEBUG, tag, msg, null);
    }

    public static void infoAlways(String tag, String msg) {
        always(Log.INFO, tag, msg, null);
    }

    public static void warnAlways(String tag, String msg) {
        always(Log.WARN, tag, msg, null);
    }

    public static void errorAlways(String tag, String msg) {
        always(Log.ERROR, tag, msg, null);
    }
}
