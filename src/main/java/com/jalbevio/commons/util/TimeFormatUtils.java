package com.jalbevio.commons.util;

public class TimeFormatUtils {

    /**
     * Largest unit first; the loop relies on this order.
     */
    private static final long[] UNIT_MILLIS = { 24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L };
    private static final String[] UNIT_NAMES = { "d", "h", "m", "s" };

    /**
     * Formats a duration as days, hours, minutes and seconds, starting at its largest unit that is
     * not zero and showing at most the given number of units; smaller units are cut off, not
     * rounded. For example 43170000 ms with 3 units gives "11h 59m 30s", and 90061000 ms with 2
     * units gives "1d 1h". Durations under one second give "0s".
     */
    public static String formatTime(long millis, int units) {
        StringBuilder builder = new StringBuilder();
        // Negative durations count as zero.
        long rest = Math.max(0, millis);
        int shown = 0;
        for (int i = 0; i < UNIT_MILLIS.length && shown < units; i++) {
            // For 43170000 ms: 0 days, then 11 hours, leaving 3570000; 59 minutes, leaving 30000;
            // then 30 seconds.
            long value = rest / UNIT_MILLIS[i];
            rest -= value * UNIT_MILLIS[i];
            // Leading zero units are skipped; once a unit is shown, the following ones are shown
            // too, even when zero.
            if (value == 0 && shown == 0) continue;
            if (shown > 0) builder.append(' ');
            builder.append(value).append(UNIT_NAMES[i]);
            shown++;
        }
        // Reached for durations under a second and for units of 0 or less.
        if (shown == 0) {
            builder.append(0).append(UNIT_NAMES[UNIT_NAMES.length - 1]);
        }
        return builder.toString();
    }

}
