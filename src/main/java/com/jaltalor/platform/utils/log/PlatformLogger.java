/*
 * Static logging front end: every method writes through one shared LogChannel under the single tag
 * "JaltalorPlatformTAG", at the level its name says. The varargs methods join their arguments,
 * each followed by a space. The ...WithCause methods append the throwable's full stack trace to
 * the message.
 */
package com.jaltalor.platform.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PlatformLogger {

    /**
     * One channel built at class load and shared by all calls; LogChannel holds no state, so
     * concurrent calls do not interfere.
     */
    private static LogChannel sLogger = LogChannel.newBuilder().build();

    public static void debug(Object... args) {
        // StringBuilder.append(Object) writes null as "null", so debug("id", 7, null) logs "id 7
        // null " with a trailing space, and a call with no arguments logs an empty line.
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            builder.append(o);
            builder.append(" ");
        }
        sLogger.log("DEBUG", "JaltalorPlatformTAG", builder.toString());
    }

    public static void errorWithCause(String tag, String msg, Throwable e) {
        // No separator is inserted, so the trace text starts right after msg.
        sLogger.log("ERROR", "JaltalorPlatformTAG", msg + PlatformLogger.stackTraceToString(e));
    }

    public static void error(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            builder.append(o);
            builder.append(" ");
        }
        sLogger.log("ERROR", "JaltalorPlatformTAG", builder.toString());
    }

    public static void info(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            builder.append(o);
            builder.append(" ");
        }
        sLogger.log("INFO", "JaltalorPlatformTAG", builder.toString());
    }

    /**
     * Closing the PrintWriter flushes it into the StringWriter before the text is read. A null
     * throwable gives a fixed marker, so the ...WithCause methods still log their message.
     */
    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "Null Throwable.";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static void verboseWithCause(String tag, String msg, Throwable e) {
        sLogger.log("VERBOSE", "JaltalorPlatformTAG", msg + stackTraceToString(e));
    }

    public static void verbose(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            builder.append(o);
            builder.append(" ");
        }
        sLogger.log("VERBOSE", "JaltalorPlatformTAG", builder.toString());
    }

    public static void warnWithCause(String tag, String msg, Throwable e) {
        sLogger.log("WARN", "JaltalorPlatformTAG", msg + stackTraceToString(e));
    }

    public static void warn(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            builder.append(o);
            builder.append(" ");
        }
        sLogger.log("WARN", "JaltalorPlatformTAG", builder.toString());
    }
}
