/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.ad;

import com.applovin.impl.sdk.AppLovinAdBase;

/** An ad with where it came from and when it was created. */
public class AppLovinAdImpl extends AppLovinAdBase {
    private final Source source;
    private final long createdAtMillis;

    public AppLovinAdImpl(Source source, long createdAtMillis, long fetchLatencyMillis, long fetchResponseSize) {
        super(fetchLatencyMillis, fetchResponseSize);
        this.source = source;
        this.createdAtMillis = createdAtMillis;
    }

    public Source getSource() {
        return source;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }

    /** How the ad was fetched. (d.java reads only its ordinal and never names this type.) */
    public enum Source {
        ZONE,
        AD_TOKEN
    }
}
