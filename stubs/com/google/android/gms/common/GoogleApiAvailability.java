/*
 * Stand-in for Google Play services base (com.google.android.gms:play-services-base), which is not
 * on this device; this is not Google's code. The stand-ins of the services are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        // Always succeeds at once here, with no prompt.
        return Tasks.forResult(null);
    }
}
