/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

/** The keys of the SDK's timing store. Each key is named as d.java names it. */
public final class f {
    public static final f b = new f();
    public static final f d = new f();

    private f() {
    }
}
