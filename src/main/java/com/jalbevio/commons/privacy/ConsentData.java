/*
 * Records one consent decision, the version it applies to, and its creation time in epoch
 * milliseconds.
 */
package com.jalbevio.commons.privacy;

public class ConsentData{
    /**
     * Stays NONE when an instance is built through the private constructor.
     */
    public ConsentStatus status = ConsentStatus.NONE;
    public long timestamp;
    public String version;

    private ConsentData() {}

    public ConsentData(String version, ConsentStatus status) {
        this.timestamp = System.currentTimeMillis();
        this.version = version;
        this.status = status;
    }
}
