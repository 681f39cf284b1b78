/*
 * Writes the library's log lines to android.util.Log at four levels under the one shared tag, so
 * they can be filtered together in logcat.
 */
package com.beldedor.ads.tool;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "BeldedorAds";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
