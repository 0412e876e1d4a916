/*
 * Wraps android.util.Log at debug, info and error level, with WHSdk as the default tag; log does
 * the same as debug.
 */
package com.rentario.util;

import android.util.Log;

/*SDK 日志, 默认 TAG 为 WHSdk*/
public class Logger {

    private static final String TAG = "WHSdk";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }
}
