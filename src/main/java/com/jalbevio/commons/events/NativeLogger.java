/*
 * Platform sink for log text; EventManager fetches one through Platform.getInstance.
 */
package com.jalbevio.commons.events;

public interface NativeLogger {

    public void log(final String message);

    public void err(final String message);
}
