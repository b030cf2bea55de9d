/*
 * Stand-in for an internal class of the AppLovin SDK (com.applovin:applovin-sdk), which cannot be
 * reached here; this is not AppLovin's code. It holds only what the game's patched copy of
 * com/applovin/impl/sdk/d/d.java calls, under the names that file calls it by.
 */
package com.applovin.impl.sdk.d;

import com.applovin.impl.sdk.AppLovinAdBase;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The per-ad event store, kept in memory for the life of the process. Values are staged on the
 * ad's recorder (a) and stored when it commits (a()).
 */
public class c {
    private final Map<AppLovinAdBase, Map<b, Long>> recorded = new IdentityHashMap<>();

    /** The recorder of one ad's values. */
    public a a(AppLovinAdBase ad) {
        return new a(ad);
    }

    private synchronized void store(AppLovinAdBase ad, Map<b, Long> values) {
        Map<b, Long> adValues = recorded.get(ad);
        if (adValues == null) {
            adValues = new HashMap<>();
            recorded.put(ad, adValues);
        }
        for (Map.Entry<b, Long> value : values.entrySet()) {
            if (value.getValue() == null) {
                Long count = adValues.get(value.getKey());
                adValues.put(value.getKey(), count != null ? count + 1 : 1L);
            } else {
                adValues.put(value.getKey(), value.getValue());
            }
        }
    }

    public class a {
        private final AppLovinAdBase ad;
        private final Map<b, Long> staged = new HashMap<>();

        a(AppLovinAdBase ad) {
            this.ad = ad;
        }

        /** Stages a value for the key. */
        public a a(b key, long value) {
            synchronized (staged) {
                staged.put(key, value);
            }
            return this;
        }

        /** Stages one more occurrence of the key, counted when committed. */
        public a a(b key) {
            synchronized (staged) {
                staged.put(key, null);
            }
            return this;
        }

        /** Commits the staged values to the store. */
        public void a() {
            synchronized (staged) {
                store(ad, staged);
                staged.clear();
            }
        }
    }
}
