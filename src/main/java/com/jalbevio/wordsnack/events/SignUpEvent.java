/*
 * A sign-up through a social network. The success flag is fixed at true, so every instance reports
 * success.
 */
package com.jalbevio.wordsnack.events;

import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.mobile.SocialNetwork;

public class SignUpEvent {

    @EventParameterName("signUpMethod")
    private final SocialNetwork network;
    private final boolean signUpSucceeded = true;

    SignUpEvent(SocialNetwork network) {
        this.network = network;
    }
}
