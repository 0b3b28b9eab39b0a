/*
 * Every logging method checks one shared static enabled flag, so nothing is written until
 * setEnabled(true). All output goes to logcat under a single tag. toHex formats byte arrays for
 * such messages, and caller() reads the stack to name the method being traced.
 */
package com.printer;

import android.util.Log;

import java.util.Locale;

/**
 * Debug logging of the printer classes, written to logcat only while enabled (setDebug).
 */
public final class DebugLog {

    private static final String TAG = "BluetoothPrinter";

    private static boolean enabled = false;

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        if (enabled) Log.d(TAG, message, throwable);
    }

    public static void log(Throwable throwable) {
        if (enabled) Log.d(TAG, throwable.toString(), throwable);
    }

    // logs the entry into the calling method
    public static void logEntry() {
        if (enabled) Log.d(TAG, "enter " + caller());
    }

    // logs the calling method
    public static void trace() {
        if (enabled) Log.d(TAG, caller());
    }

    // bytes as upper-case hex, each followed by a space, e.g. {0x1B, 0x00} gives "1B 00 "
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF maps the signed byte onto 0 to 255, so (byte) 0xAA prints as AA and not as
            // a negative number.
            hex.append(String.format(Locale.US, "%02X ", b & 0xFF));
        }
        return hex.toString();
    }

    // class and method that called logEntry or trace
    private static String caller() {
        // Index 0 is caller() itself, 1 is logEntry or trace, and 2 is their caller. This holds
        // only while caller() is called directly from those two methods.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
