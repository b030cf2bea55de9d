/*
 * Stand-in for Google Play services base (com.google.android.gms:play-services-basement), which is
 * not on this device; this is not Google's code. An OAuth scope, by its URI.
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String scopeUri) {
        this.uri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
