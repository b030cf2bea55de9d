package com.jalbevio.wordsnack.events;

/**
 * Sent when the player goes to the store to rate the app; the rating is 1 when the rating was
 * asked for from the game, 0 otherwise.
 */
public class RateAppEvent {

    private final int rating;
    /**
     * The same constant for every rating.
     */
    private final String contentType = "App";

    RateAppEvent(boolean isRate) {
        this.rating = isRate ? 1 : 0;
    }
}
