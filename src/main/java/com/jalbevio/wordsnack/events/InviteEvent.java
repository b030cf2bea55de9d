/*
 * An invite sent through a social network, with the running total of invites and the credits
 * rewarded for it.
 */
package com.jalbevio.wordsnack.events;

import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.mobile.SocialNetwork;

public class InviteEvent {

    /**
     * The network is sent under the parameter name inviteMethod.
     */
    @EventParameterName("inviteMethod")
    private final SocialNetwork network;
    private final int totalInvites;
    private final int creditsReward;

    InviteEvent(SocialNetwork network, int totalInvites, int creditsReward) {
        this.network = network;
        this.totalInvites = totalInvites;
        this.creditsReward = creditsReward;
    }
}
