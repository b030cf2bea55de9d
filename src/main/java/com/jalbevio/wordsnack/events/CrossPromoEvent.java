package com.jalbevio.wordsnack.events;

/**
 * A visit to the store page of a promoted game.
 */
public class CrossPromoEvent {

    private final String game;
    private final String country;
    private final int credits;

    /**
     * All three values are stored as passed; unlike most events, no language is attached.
     */
    CrossPromoEvent(String game, String country, int credits) {
        this.game = game;
        this.country = country;
        this.credits = credits;
    }
}
