/*
 * Logs through the pods Log and keeps global debug switches. Errors always reach Log, while log
 * messages reach it only in debug mode. An optional custom logger receives both kinds regardless
 * of mode, but without the tag. The super user, test billing and server switches are plain static
 * fields; the server switch can only be turned on.
 */
package com.jalbevio.commons.util;

import org.robovm.pods.Log;

public class Debug {

    private static boolean debugMode;
    private static boolean superUser;
    private static boolean serverDisabled;
    private static boolean testBilling;
    private static Log.Logger customAlwaysLogger;

    public static void err(Object message) {
        String msg = String.valueOf(message);
        Log.err(msg);

        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(msg);
        }
    }

    /**
     * The custom logger receives String.format(msg, args), so message must be a valid format
     * pattern or the call throws there.
     */
    public static void err(Object message, Object... args) {
        String msg = String.valueOf(message);
        Log.err(msg, args);

        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.format(msg, args));
        }
    }

    /**
     * The "[tag] message" form goes only to Log; the custom logger receives the bare message.
     */
    public static void err(String tag, Object message) {
        Log.err(String.format("[%s] %s", tag, message));

        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.valueOf(message));
        }
    }

    public static void err(String tag, Object message, Object... args) {
        Log.err(String.format("[%s] %s", tag, message), args);

        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.format(String.valueOf(message), args));
        }
    }

    public static void log(Object message) {
        String msg = String.valueOf(message);

        // Outside debug mode the Log call is skipped entirely, but the custom logger still
        // receives the message.
        if (debugMode) {
            Log.log(msg);
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(msg);
        }
    }

    public static void log(Object message, Object... args) {
        String msg = String.valueOf(message);

        if (debugMode) {
            Log.log(msg, args);
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.format(msg, args));
        }
    }

    public static void log(String tag, Object message) {
        if (debugMode) {
            Log.log(String.format("[%s] %s", tag, message));
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.valueOf(message));
        }
    }

    public static void log(String tag, Object message, Object... args) {
        if (debugMode) {
            Log.log(String.format("[%s] %s", tag, message), args);
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.format(String.valueOf(message), args));
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Also sets Log's level: DEBUG when on, ERROR when off.
     */
    public static void setDebugMode(boolean debugMode) {
        Debug.debugMode = debugMode;
        Log.setLogLevel(debugMode ? Log.LogLevel.DEBUG : Log.LogLevel.ERROR);
    }

    public static boolean isSuperUser() {
        return superUser;
    }

    public static void setSuperUser(boolean superUser) {
        Debug.superUser = superUser;
    }

    public static boolean isServerConnectionDisabled() {
        return serverDisabled;
    }

    /**
     * Nothing here turns the connection back on for the rest of the process.
     */
    public static void disableServerConnection() {
        Debug.serverDisabled = true;
    }

    public static boolean shouldTestBilling() {
        return testBilling;
    }

    public static void setTestBilling(boolean shouldTest) {
        Debug.testBilling = shouldTest;
    }

    /**
     * Sets a custom logger that receives all error and log messages.
     *
     * @param customAlwaysLogger The custom logger.
     */
    public static void setCustomAlwaysLogger(Log.Logger customAlwaysLogger) {
        Debug.customAlwaysLogger = customAlwaysLogger;
    }

}
