/*
 * Wraps android.util.Log under the single tag GameSdk at three levels: debug, info, and log, which
 * writes at verbose level.
 */
package com.cyvatix.sdk.inner.log;

import android.util.Log;

/**
 * SDK log output over android.util.Log, all under one tag.
 */
public class Logger {

    private static final String TAG = "GameSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
