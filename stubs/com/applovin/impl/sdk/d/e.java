/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

/** What a video ad's playback showed. */
public class e {
    private final boolean b;
    private final long c;
    private final long d;
    private final long g;
    private final long h;

    public e(boolean b, long c, long d, long g, long h) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.g = g;
        this.h = h;
    }

    public boolean b() {
        return b;
    }

    public long c() {
        return c;
    }

    public long d() {
        return d;
    }

    public long g() {
        return g;
    }

    public long h() {
        return h;
    }
}
