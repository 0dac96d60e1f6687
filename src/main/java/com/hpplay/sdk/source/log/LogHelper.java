/*
 * A static logging front end that routes every message through one shared LogCaster. Each level
 * method first hands the tag, message and optional Throwable to a LeLog method and takes the
 * string it returns. It then passes that string to the sink's onCastLog with the matching
 * android.util.Log priority. The lifecycle calls (init, flush, stop, release) and the log upload
 * and query calls go to the same instance unchanged, so every caller in the process works on one
 * sink state.
 */
package com.hpplay.sdk.source.log;

import android.content.Context;
import android.util.Log;

import com.hpplay.common.log.UploadLogCallback;
import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.IUploadLogQueryListener;

public class LogHelper {

    /**
     * Created when the class loads and never replaced, so each static method below acts on this
     * one object. That includes calls made before init.
     */
    private static LogCaster sink = new LogCaster();

    public static void init() {
        sink.init();
    }

    public static void flush() {
        sink.flush();
    }

    public static void stop() {
        sink.stop();
    }

    public static void release() {
        sink.release();
    }

    /**
     * The LeLog return value, not the raw msg, is what reaches the sink, so any formatting LeLog
     * applies also appears in the cast log.
     */
    public static void info(String tag, String msg) {
        String finalMsg = LeLog.i(tag, msg);
        sink.onCastLog(Log.INFO, finalMsg);
    }

    /**
     * Same shape as info but built with the LeLog method of the other name. The priority handed to
     * the sink is still Log.INFO, so the sink cannot tell the two variants apart by level.
     */
    public static void infoAlt(String tag, String msg) {
        String finalMsg = LeLog.I(tag, msg);
        sink.onCastLog(Log.INFO, finalMsg);
    }

    public static void warn(String tag, String msg) {
        String finalMsg = LeLog.w(tag, msg);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    public static void warnAlt(String tag, String msg) {
        String finalMsg = LeLog.W(tag, msg);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    public static void error(String tag, String msg) {
        String finalMsg = LeLog.e(tag, msg);
        sink.onCastLog(Log.ERROR, finalMsg);
    }

    public static void errorAlt(String tag, String msg) {
        String finalMsg = LeLog.E(tag, msg);
        sink.onCastLog(Log.ERROR, finalMsg);
    }

    public static void verbose(String tag, String msg) {
        String finalMsg = LeLog.v(tag, msg);
        sink.onCastLog(Log.VERBOSE, finalMsg);
    }

    public static void verboseAlt(String tag, String msg) {
        String finalMsg = LeLog.V(tag, msg);
        sink.onCastLog(Log.VERBOSE, finalMsg);
    }

    public static void debug(String tag, String msg) {
        String finalMsg = LeLog.d(tag, msg);
        sink.onCastLog(Log.DEBUG, finalMsg);
    }

    public static void debugAlt(String tag, String msg) {
        String finalMsg = LeLog.D(tag, msg);
        sink.onCastLog(Log.DEBUG, finalMsg);
    }

    /**
     * The Throwable goes only to LeLog. The sink sees just the single string LeLog builds from
     * tag, msg and tr.
     */
    public static void info(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.i(tag, msg, tr);
        sink.onCastLog(Log.INFO, finalMsg);
    }

    public static void infoAlt(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.I(tag, msg, tr);
        sink.onCastLog(Log.INFO, finalMsg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.w(tag, msg, tr);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    public static void warnAlt(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.W(tag, msg, tr);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.e(tag, msg, tr);
        sink.onCastLog(Log.ERROR, finalMsg);
    }

    public static void errorAlt(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.E(tag, msg, tr);
        sink.onCastLog(Log.ERROR, finalMsg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.v(tag, msg, tr);
        sink.onCastLog(Log.VERBOSE, finalMsg);
    }

    public static void verboseAlt(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.V(tag, msg, tr);
        sink.onCastLog(Log.VERBOSE, finalMsg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.d(tag, msg, tr);
        sink.onCastLog(Log.DEBUG, finalMsg);
    }

    public static void debugAlt(String tag, String msg, Throwable tr) {
        String finalMsg = LeLog.D(tag, msg, tr);
        sink.onCastLog(Log.DEBUG, finalMsg);
    }

    /**
     * The only overloads with no message text. Whatever LeLog derives from the Throwable becomes
     * the whole string sent at Log.WARN.
     */
    public static void warn(String tag, Throwable tr) {
        String finalMsg = LeLog.w(tag, tr);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    public static void warnAlt(String tag, Throwable tr) {
        String finalMsg = LeLog.W(tag, tr);
        sink.onCastLog(Log.WARN, finalMsg);
    }

    /**
     * Every argument, including the callback, is forwarded untouched. How serial number, token,
     * address and the two extras are used is decided entirely by the sink.
     */
    public static void uploadLog(Context context, String serialNumber, String token,
                                 String afterSalesServiceAddr, String extra1, String extra2, UploadLogCallback appInterface) {
        sink.uploadLog(context, serialNumber, token, afterSalesServiceAddr, extra1, extra2, appInterface);
    }

    /**
     * Passes the context and listener straight to the sink. Any result comes back through the
     * listener rather than a return value.
     */
    public static void queryUploadLog(Context context, IUploadLogQueryListener listener) {
        sink.queryUploadLog(context, listener);
    }
}
