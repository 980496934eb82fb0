/*
 * Writes tagged messages to Android's Log when PushService.traceEnabled is true and the message
 * level reaches PushService.logLevel. Every leveled method checks both conditions and then logs
 * under a fixed tag from string table entry 0, with the caller's tag and message joined by entry
 * 1. Alongside these are many parameterless hooks with empty bodies, and short aliases that
 * forward to them.
 */
package cn.jpush.android.device;

import android.util.Log;

import cn.jpush.android.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class Logger {
    /**
     * Decoded once at class load; entry 0 is the Log tag and entry 1 is the separator placed
     * between caller tag and message.
     */
    private static final String[] STRINGS;
    private static final SimpleDateFormat dateFormat;
    private static ArrayList buffer;
    private static boolean ready;
    private static boolean debugMode;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
        dateFormat = new SimpleDateFormat();
        buffer = new ArrayList<>();
        ready = false;
        debugMode = false;
    }

    // XOR-decodes one entry of the string table; the key repeats every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Key cycle is 98, 74, 73, 71, 8, so position 6 uses 74.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 98;
            case 1:
                return 74;
            case 2:
                return 73;
            case 3:
                return 71;
            default:
                return 8;
        }
    }

    /**
     * Compares against android.util.Log constants, VERBOSE 2 up to ERROR 6; a logLevel of Log.INFO
     * (4) passes info, warn and error but drops verbose and debug.
     */
    private static boolean isLoggable(int level) {
        return level >= PushService.logLevel;
    }

    public static void verbose(String tag, String message) {
        if ((PushService.traceEnabled) && (isLoggable(Log.VERBOSE))) {
            // The caller's tag is folded into the message text because the Android tag is always
            // entry 0.
            Log.v(STRINGS[0], "" + tag + STRINGS[1] + message);
        }
    }

    public static void debug(String tag, String message) {
        if ((PushService.traceEnabled) && (isLoggable(Log.DEBUG))) {
            Log.d(STRINGS[0], "" + tag + STRINGS[1] + message);
        }
    }

    public static void info(String tag, String message) {
        if ((PushService.traceEnabled) && (isLoggable(Log.INFO))) {
            Log.i(STRINGS[0], "" + tag + STRINGS[1] + message);
        }
    }

    public static void logWarn(String tag, String message) {
        if ((PushService.traceEnabled) && (isLoggable(Log.WARN))) {
            Log.w(STRINGS[0], "" + tag + STRINGS[1] + message);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if ((PushService.traceEnabled) && (isLoggable(Log.WARN))) {
            // Passing the throwable makes Log.w append its stack trace after the message.
            Log.w(STRINGS[0], "" + tag + STRINGS[1] + message, throwable);
        }
    }

    public static void logError(String tag, String message) {
        if ((PushService.traceEnabled) && (isLoggable(Log.ERROR))) {
            Log.e(STRINGS[0], "" + tag + STRINGS[1] + message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if ((PushService.traceEnabled) && (isLoggable(Log.ERROR))) {
            Log.e(STRINGS[0], "" + tag + STRINGS[1] + message, throwable);
        }
    }

    // No-op logging hooks.
    public static void traceVerbose() {
    }

    public static void traceDebug() {
    }

    public static void traceInfo() {
    }

    public static void traceWarn() {
    }

    public static void traceError() {
    }

    public static void traceWarnCause() {
    }

    public static void traceErrorCause() {
    }

    public static void traceIoError() {
    }

    public static void traceDump() {
    }

    // The same no-op hooks under the names most callers use.
    public static void verbose() {
        traceVerbose();
    }

    public static void debug() {
        traceDebug();
    }

    public static void info() {
        traceInfo();
    }

    /**
     * warn() and error() route to the Cause hooks rather than traceWarn and traceError.
     */
    public static void warn() {
        traceWarnCause();
    }

    public static void error() {
        traceErrorCause();
    }

    /**
     * Request lifecycle hooks; each has an empty body, so calling them has no effect.
     */
    public static void onRequestStart() {
    }

    public static void onRequestEmpty() {
    }

    public static void onIdle() {
    }

    public static void onFinished() {
    }

    public static void onCancelled() {
    }

    public static void onNetworkError() {
    }

    public static void onStreamClosed() {
    }

    public static void onCloseError() {
    }

    /**
     * Same gating as debug(tag, message), to which it forwards unchanged.
     */
    public static void debugTagged(String tag, String message) {
        debug(tag, message);
    }
}
