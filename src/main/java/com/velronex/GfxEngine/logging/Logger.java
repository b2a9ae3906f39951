package com.velronex.GfxEngine.logging;

import android.util.Log;

/**
 *
 * A class to log to the Android log, <br>
 * as info, error or warning messages.
 */
public final class Logger {
    /**
     * All messages share one log tag and are prefixed with the given class name in angle brackets.
     */
    public static void logInfo(String classname, String message) {
        Log.i("TrueSuiteMobile", "<" + classname + "> " + message);
    }

    public static void logError(String classname, String message) {
        Log.e("TrueSuiteMobile", "<" + classname + "> " + message);
    }

    public static void logWarning(String classname, String message) {

        Log.w("TrueSuiteMobile", "<" + classname + "> " + message);
    }
}
