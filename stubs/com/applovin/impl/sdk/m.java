/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.sdk.d.c;
import com.applovin.impl.sdk.d.g;

/** The SDK's core object: its context, start time, current activity and event stores. */
public class m {
    private final Context context;
    private final long initializedAtMillis;
    private final g timings = new g();
    private final c adEvents = new c();
    private final CurrentActivity currentActivity;

    public m(Context context) {
        this.context = context;
        this.initializedAtMillis = System.currentTimeMillis();
        this.currentActivity = new CurrentActivity(context instanceof Activity ? (Activity) context : null);
    }

    /** The SDK's timing store. */
    public g T() {
        return timings;
    }

    /** The per-ad event store. */
    public c ac() {
        return adEvents;
    }

    /** When the SDK was created, in milliseconds. */
    public long O() {
        return initializedAtMillis;
    }

    public Context L() {
        return context;
    }

    /** The activity the SDK runs in (null when it was created from another context). */
    public CurrentActivity af() {
        return currentActivity;
    }

    /** Holds the SDK's activity; d.java reads it through a(). (d.java never names this type.) */
    public static final class CurrentActivity {
        private final Activity activity;

        CurrentActivity(Activity activity) {
            this.activity = activity;
        }

        public Activity a() {
            return activity;
        }
    }
}
