/*
 * Writes log lines under the "CubeaconSDK" tag, each prefixed with the calling class, method and
 * line. Verbose and debug lines appear only after setDebugLogging(true), while info, warning,
 * error and wtf lines always log.
 */
package com.obnono.cubeacon.sdk;

import android.util.Log;

@SuppressWarnings("WeakerAccess")
class Logger {
    static final String TAG = "CubeaconSDK";
    /**
     * Static and shared by every caller; false by default.
     */
    private static boolean ENABLE_DEBUG_LOGGING = false;

    static void setDebugLogging(boolean enableDebugLogging) {
        ENABLE_DEBUG_LOGGING = enableDebugLogging;
    }

    static void v(String msg) {
        if (ENABLE_DEBUG_LOGGING) {
            String logMsg = debugInfo() + msg;
            Log.v(TAG, logMsg);
        }
    }

    static void d(String msg) {
        if (ENABLE_DEBUG_LOGGING) {
            String logMsg = debugInfo() + msg;
            Log.d(TAG, logMsg);
        }
    }

    static void i(String msg) {
        String logMsg = debugInfo() + msg;
        Log.i(TAG, logMsg);
    }

    static void w(String msg) {
        String logMsg = debugInfo() + msg;
        Log.w(TAG, logMsg);
    }

    static void e(String msg) {
        String logMsg = debugInfo() + msg;
        Log.e(TAG, logMsg);
    }

    static void e(String msg, Throwable e) {
        String logMsg = debugInfo() + msg;
        Log.e(TAG, logMsg, e);
    }

    static void wtf(String msg) {
        String logMsg = debugInfo() + msg;
        Log.wtf(TAG, logMsg);
    }

    static void wtf(String msg, Exception exception) {
        String logMsg = debugInfo() + msg;
        Log.wtf(TAG, logMsg, exception);
    }

    static String debugInfo() {
        StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
        // Index 4 is taken as the caller of the Logger method, which holds because each Logger
        // method calls debugInfo directly; calling debugInfo from anywhere else shifts the frame.
        String className = stackTrace[4].getClassName();
        String methodName = stackTrace[4].getMethodName();
        int lineNumber = stackTrace[4].getLineNumber();
        return className + "." + methodName + ":" + lineNumber + " ";
    }
}
