/*
 * Gathers everything sent in one crash report: the exception, app and user snapshots, and the
 * game's custom info object. All of it is taken at construction time.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.AppConfig;
import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashInfo {

    public final ExceptionInfo exception;
    public final AppInfo app;
    public final UserInfo user;
    public final Object game;

    public CrashInfo(Throwable t) {
        this.exception = new ExceptionInfo(t);
        this.app = new AppInfo();
        this.user = new UserInfo();
        this.game = AppConfig.getInstance().getCustomGameInfo();
    }

    public static class ExceptionInfo {
        /**
         * Maps the field to the key "class", which cannot be a Java field name.
         */
        @SerializedName("class")
        public final String clazz;
        public final String message;
        public final String stackTrace;

        public ExceptionInfo(Throwable t) {
            this.clazz = t.getClass().getName();
            // Can be null when the throwable carries no message.
            this.message = t.getMessage();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            // Flushes before reading so that the whole trace is in the writer.
            printWriter.flush();
            this.stackTrace = writer.toString();
        }
    }
}
