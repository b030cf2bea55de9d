package com.jalbevio.wordsnack.events;

import org.robovm.pods.ads.AdsNetwork;

/**
 * An offer completed on an offerwall, with the revenue the network reported.
 */
public class OfferwallEvent {

    private final AdsNetwork network;
    private final double revenue;

    /**
     * Network and revenue are stored as passed; no language is attached.
     */
    OfferwallEvent(AdsNetwork network, double revenue) {
        this.network = network;
        this.revenue = revenue;
    }
}
