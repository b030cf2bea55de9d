/*
 * Records timing, size, playback and environment values for one ad through the event record that
 * the sdk object hands out for it. The instance methods share a start time stamped by a(), and the
 * elapsed-time events are measured from that stamp, so a() must run before b(), c(), d(), e() or
 * f() can report an elapsed value. The static a overloads write one-off values straight to the
 * ad's record without needing an instance. A single lock object guards the start stamp and the two
 * record-once fields.
 */
package com.applovin.impl.sdk.d;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.impl.sdk.ad.AppLovinAdImpl;
import com.applovin.impl.sdk.m;
import com.applovin.impl.sdk.utils.h;

public class d {

    private final c.a c;                            // 用于记录该广告事件数据的对象。
    private final g b_3;                            // 时间统计对象，用于读取各种时间数据。
    private final long e;                           // 广告的创建时间（毫秒）。
    private final m a;                              // SDK对象。
    private long f_3;                               // 开始时间（毫秒），在 a() 中记录，用于计算各事件的耗时。
    private long g_2;                               // b() 首次调用时记录的时间戳（毫秒）。
    private long h_3;                               // d(long) 首次记录的时间值。

    private final Object d = new Object();          // 用于线程安全控制的锁对象。

    /**
     * Rejects a null ad or sdk, then writes the ad source's enum ordinal once, so each instance
     * holds a record with its source.
     */
    public d(final AppLovinAdImpl appLovinAdBase, final m sdk) {
        if (appLovinAdBase == null) {
            throw new IllegalArgumentException("No ad specified");
        }

        if (sdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        }

        this.a = sdk;
        this.b_3 = sdk.T();

        this.c = sdk.ac().a(appLovinAdBase);   // 获取该广告的事件记录对象

        c.a(b.a, appLovinAdBase.getSource().ordinal()).a();      // 跟踪广告来源

        this.e = appLovinAdBase.getCreatedAtMillis();
    }

    /**
     * Does nothing when either argument is null; otherwise writes timeMillis under b.b on a fresh
     * lookup of the ad's record.
     */
    public static void a(long timeMillis, final AppLovinAdBase appLovinAdBase, final m sdk) {
        if ((appLovinAdBase != null) && (sdk != null)) {
            sdk.ac().a(appLovinAdBase)
                    .a(b.b, timeMillis)
                    .a();
        }
    }

    public static void a(final AppLovinAdBase appLovinAdBase, final m sdk) {
        if ((appLovinAdBase != null) && (sdk != null)) {
            sdk.ac().a(appLovinAdBase)
                    .a(b.c, appLovinAdBase.getFetchLatencyMillis())
                    .a(b.d, appLovinAdBase.getFetchResponseSize())
                    .a();
        }
    }

    /**
     * Writes the time elapsed since a() stamped f_3; before that stamp f_3 is 0 and nothing is
     * written, e.g. f_3 = 1000 and now = 1250 writes 250.
     */
    private void a(final b eventType) {
        synchronized (d) {
            if (f_3 > 0) {
                final long timeMillis = System.currentTimeMillis() - f_3;
                c.a(eventType, timeMillis).a();
            }
        }
    }

    /**
     * All three arguments must be non-null; the boolean from playbackStats.b() is written as 1 or
     * 0.
     */
    public static void a(final e playbackStats, final AppLovinAdBase appLovinAdBase, final m sdk) {
        if ((appLovinAdBase != null) && (sdk != null) && (playbackStats != null)) {
            sdk.ac().a(appLovinAdBase)
                    .a(b.e, playbackStats.c())
                    .a(b.f, playbackStats.d())
                    .a(b.u, playbackStats.g())
                    .a(b.v, playbackStats.h())
                    .a(b.w, playbackStats.b() ? 1L : 0L)
                    .a();
        }
    }

    /**
     * The two values read from b_3 are always written, but the elapsed values are added only when
     * the ad had a creation time above 0; in either case the final c.a() call ends the chain. With
     * a creation time of 5000 and now = 5300, b.g gets 300.
     */
    public void a() {
        final long timeToDisplayMillis = b_3.a(f.b);
        final long timeToDisplayTargetMillis = b_3.a(f.d);

        c.a(b.j, timeToDisplayMillis)
                .a(b.i, timeToDisplayTargetMillis);

        synchronized (d) {
            if (e > 0) {
                // This stamp is the start that a(b), b() and the other elapsed-time events measure
                // from.
                f_3 = System.currentTimeMillis();

                final long timeToDisplaySdkMillis = f_3 - a.O();
                final long timeToDisplayCreatedAtMillis = f_3 - e;
                final long connectedToInternet = (h.a(a.L())) ? 1 : 0;
                final Activity activity = a.af().a();

                // isInMultiWindowMode is consulted only when utils.g.f() is true and an activity
                // is available; otherwise 0 is written.
                final long multiWindowModeEnabled = ((com.applovin.impl.sdk.utils.g.f()) && (activity != null) && (activity.isInMultiWindowMode())) ? 1 : 0;

                c.a(b.h, timeToDisplaySdkMillis)
                        .a(b.g, timeToDisplayCreatedAtMillis)
                        .a(b.p, connectedToInternet)
                        .a(b.x, multiWindowModeEnabled);
            }
        }

        c.a();
    }

    public void a(long timeMillis) {
        c.a(b.r, timeMillis).a();
    }

    /**
     * Only the first call that finds g_2 below 1 stamps it, so later calls write nothing; the
     * difference is written only if a() already set f_3.
     */
    public void b() {
        synchronized (d) {
            if (g_2 < 1) {
                g_2 = System.currentTimeMillis();

                if (f_3 > 0) {
                    c.a(b.m, g_2 - f_3).a();
                }
            }
        }
    }

    public void b(long timeMillis) {
        c.a(b.q, timeMillis).a();
    }

    /**
     * c(), d(), e() and f() each write elapsed time since a() under their own key, on every call,
     * with no record-once guard.
     */
    public void c() {
        a(b.k);
    }

    public void c(long timeMillis) {
        c.a(b.s, timeMillis).a();
    }

    public void d() {
        a(b.n);
    }

    /**
     * Keeps only the first value; since the guard is h_3 < 1, a first value of 0 or less leaves
     * later calls free to write again.
     */
    public void d(final long timeMillis) {
        synchronized (d) {
            if (h_3 < 1) {
                h_3 = timeMillis;

                c.a(b.t, timeMillis).a();
            }
        }
    }

    public void e() {
        a(b.o);
    }

    public void f() {
        a(b.l);
    }

    /**
     * Writes the b.y key with no value attached.
     */
    public void g() {
        c.a(b.y).a();
    }
}
