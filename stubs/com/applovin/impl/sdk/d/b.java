/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

/** The keys of the values recorded for an ad. Each key is named as d.java names it. */
public final class b {
    public static final b a = new b();
    public static final b b = new b();
    public static final b c = new b();
    public static final b d = new b();
    public static final b e = new b();
    public static final b f = new b();
    public static final b g = new b();
    public static final b h = new b();
    public static final b i = new b();
    public static final b j = new b();
    public static final b k = new b();
    public static final b l = new b();
    public static final b m = new b();
    public static final b n = new b();
    public static final b o = new b();
    public static final b p = new b();
    public static final b q = new b();
    public static final b r = new b();
    public static final b s = new b();
    public static final b t = new b();
    public static final b u = new b();
    public static final b v = new b();
    public static final b w = new b();
    public static final b x = new b();
    public static final b y = new b();

    private b() {
    }
}
