/*
 * Static entry point that resolves the platform's FirebaseAccountService on each call and forwards
 * the callback to its fetchInstanceId.
 */
package com.jalbevio.commons.account.firebase;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public final class FirebaseInstanceID {
    public static void fetchID(Callback1<String> callback) {
        Platform.getPlatform().getInstance(FirebaseAccountService.class).fetchInstanceId(callback);
    }
}
