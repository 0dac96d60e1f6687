// Plain stand-in for the logger of the Lelink screen-casting SDK (LeLog), a casting service that
// can't be had here. Each call writes to android.util.Log and returns the line it wrote; the
// upper-case variants log the same way as the lower-case ones.
package com.hpplay.common.utils;

import android.util.Log;

public class LeLog {

    private static String log(int priority, String tag, String msg, Throwable tr) {
        String line = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, String.valueOf(tag), line);
        return tag + ": " + line;
    }

    public static String v(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg, null);
    }

    public static String V(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg, null);
    }

    public static String d(String tag, String msg) {
        return log(Log.DEBUG, tag, msg, null);
    }

    public static String D(String tag, String msg) {
        return log(Log.DEBUG, tag, msg, null);
    }

    public static String i(String tag, String msg) {
        return log(Log.INFO, tag, msg, null);
    }

    public static String I(String tag, String msg) {
        return log(Log.INFO, tag, msg, null);
    }

    public static String w(String tag, String msg) {
        return log(Log.WARN, tag, msg, null);
    }

    public static String W(String tag, String msg) {
        return log(Log.WARN, tag, msg, null);
    }

    public static String e(String tag, String msg) {
        return log(Log.ERROR, tag, msg, null);
    }

    public static String E(String tag, String msg) {
        return log(Log.ERROR, tag, msg, null);
    }

    public static String v(String tag, String msg, Throwable tr) {
        return log(Log.VERBOSE, tag, msg, tr);
    }

    public static String V(String tag, String msg, Throwable tr) {
        return log(Log.VERBOSE, tag, msg, tr);
    }

    public static String d(String tag, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, msg, tr);
    }

    public static String D(String tag, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, msg, tr);
    }

    public static String i(String tag, String msg, Throwable tr) {
        return log(Log.INFO, tag, msg, tr);
    }

    public static String I(String tag, String msg, Throwable tr) {
        return log(Log.INFO, tag, msg, tr);
    }

    public static String w(String tag, String msg, Throwable tr) {
        return log(Log.WARN, tag, msg, tr);
    }

    public static String W(String tag, String msg, Throwable tr) {
        return log(Log.WARN, tag, msg, tr);
    }

    public static String e(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr);
    }

    public static String E(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr);
    }

    public static String w(String tag, Throwable tr) {
        return log(Log.WARN, tag, "", tr);
    }

    public static String W(String tag, Throwable tr) {
        return log(Log.WARN, tag, "", tr);
    }
}
