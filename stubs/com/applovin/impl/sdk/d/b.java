/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

/** The keys of the values recorded for an ad. Each key is named as d.java names it. */
public final class b {
    public static final b a = new b("a");
    public static final b b = new b("b");
    public static final b c = new b("c");
    public static final b d = new b("d");
    public static final b e = new b("e");
    public static final b f = new b("f");
    public static final b g = new b("g");
    public static final b h = new b("h");
    public static final b i = new b("i");
    public static final b j = new b("j");
    public static final b k = new b("k");
    public static final b l = new b("l");
    public static final b m = new b("m");
    public static final b n = new b("n");
    public static final b o = new b("o");
    public static final b p = new b("p");
    public static final b q = new b("q");
    public static final b r = new b("r");
    public static final b s = new b("s");
    public static final b t = new b("t");
    public static final b u = new b("u");
    public static final b v = new b("v");
    public static final b w = new b("w");
    public static final b x = new b("x");
    public static final b y = new b("y");

    private final String key;

    private b(String key) {
        this.key = key;
    }

    public String a() {
        return key;
    }
}
