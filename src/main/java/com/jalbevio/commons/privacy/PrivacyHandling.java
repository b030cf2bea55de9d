/*
 * Contract for switching data processing off or on, each method receiving a completion callback.
 */
package com.jalbevio.commons.privacy;

public interface PrivacyHandling {

    void disableDataProcessing(Runnable callback);

    void enableDataProcessing(Runnable callback);
}
