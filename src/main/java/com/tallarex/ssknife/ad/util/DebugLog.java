/*
 * Writes info or error log lines, only while the static enabled flag is set, tagged with the
 * calling file and prefixed with the calling method and line. Caller details pass through shared
 * static fields between capture and formatting, so both public methods are synchronized to keep
 * each capture paired with its own message.
 */
package com.tallarex.ssknife.ad.util;

import android.util.Log;

public class DebugLog {
    static Boolean enabled = true;
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    public static synchronized void error(String msg) {
                if (!isEnabled())
                    return;
        StackTraceElement[] caller = new Throwable().getStackTrace();
        captureCaller(caller);
        Log.e(callerFile, formatMessage(msg));
    }

    /**
     * Index 0 is the error or info frame that created the Throwable, so index 1 is the code that
     * called it.
     */
    private static void captureCaller(StackTraceElement[] caller) {
        callerFile = caller[1].getFileName();
        callerMethod = caller[1].getMethodName();
        callerLine = caller[1].getLineNumber();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void info(String msg) {
                if (!isEnabled())
                    return;
        StackTraceElement[] caller = new Throwable().getStackTrace();
        captureCaller(caller);
        Log.i(callerFile, formatMessage(msg));
    }

    private static String formatMessage(String msg) {
        return new StringBuffer().append(callerMethod).append("(")
                .append(callerFile).append(":").append(callerLine)
                .append(")").append(msg).toString();
    }

}
