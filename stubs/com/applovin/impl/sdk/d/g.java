/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

/** The SDK's timing store. The stand-in SDK times no ad display, so every key reads 0 (none recorded). */
public class g {
    public long a(f key) {
        return 0;
    }
}
