/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk;

/** An ad, with the cost of fetching it. */
public abstract class AppLovinAdBase {
    private final long fetchLatencyMillis;
    private final long fetchResponseSize;

    protected AppLovinAdBase(long fetchLatencyMillis, long fetchResponseSize) {
        this.fetchLatencyMillis = fetchLatencyMillis;
        this.fetchResponseSize = fetchResponseSize;
    }

    public long getFetchLatencyMillis() {
        return fetchLatencyMillis;
    }

    public long getFetchResponseSize() {
        return fetchResponseSize;
    }
}
