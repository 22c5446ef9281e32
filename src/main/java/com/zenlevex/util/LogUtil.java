/*
 * Wraps Log.e behind a constant DEBUG flag; while it is false, both methods drop their messages
 * and log nothing.
 */
package com.zenlevex.util;

import android.util.Log;

/**
 * Log utils
 */
public class LogUtil {

    private static final String TAG = "ZENLEVEX";
    private static final boolean DEBUG = false;

    public static void e(String msg) {
        if(DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(DEBUG) {
            Log.e(tag, msg);
        }
    }
}
