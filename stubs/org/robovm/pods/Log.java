/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the library's console log. */
package org.robovm.pods;

import java.io.PrintStream;

/**
 * Console log. Plain messages are printed only at level DEBUG, errors always. A message is
 * formatted with {@link String#format} only when arguments are given.
 */
public final class Log {

    public enum LogLevel {
        DEBUG, ERROR
    }

    /**
     * A receiver of log and error messages.
     */
    public interface Logger {
        void log(String message);

        void err(String message);
    }

    private static volatile LogLevel logLevel = LogLevel.ERROR;

    private Log() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level != null ? level : LogLevel.ERROR;
    }

    public static void log(String format, Object... args) {
        if (logLevel == LogLevel.DEBUG) {
            print(System.out, format, args);
        }
    }

    public static void err(String format, Object... args) {
        print(System.err, format, args);
    }

    private static void print(PrintStream stream, String format, Object... args) {
        String message = args != null && args.length > 0 ? String.format(format, args) : String.valueOf(format);
        stream.println("[RoboPods] " + message);
    }
}
