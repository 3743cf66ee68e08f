/*
 * Renders a throwable's stack trace into a String, reusing one shared StringWriter and PrintWriter
 * pair that is guarded by a lock on the writer.
 */
package com.lanlarex.janoslib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

    private static final StringWriter SW = new StringWriter(256);
    private static final PrintWriter PW = new PrintWriter(SW, false);

    public static String getStackTrace(Throwable ex) {
        String s;
        synchronized(SW) {
            // Clearing the buffer first keeps the previous call's trace out of the result, and the
            // lock stops concurrent callers from interleaving their output.
            SW.getBuffer().setLength(0);
            ex.printStackTrace(PW);
            s = SW.toString();
        }
        return s;
    }
}
