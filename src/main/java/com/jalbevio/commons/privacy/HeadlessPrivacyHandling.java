/*
 * Prints a message for each request to standard output, changes no SDK settings and does not
 * invoke the given callback.
 */
package com.jalbevio.commons.privacy;

public class HeadlessPrivacyHandling implements PrivacyHandling {
    @Override
    public void disableDataProcessing(Runnable callback) {
        System.out.println("Data processing disabled!");
    }

    @Override
    public void enableDataProcessing(Runnable callback) {
        System.out.println("Data processing enabled!");
    }
}
