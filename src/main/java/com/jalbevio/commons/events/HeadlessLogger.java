/*
 * NativeLogger implementation that discards every log and error message.
 */
package com.jalbevio.commons.events;

public final class HeadlessLogger implements NativeLogger {

    @Override
    public void log(String message) {
    }

    @Override
    public void err(String message) {
    }
}
